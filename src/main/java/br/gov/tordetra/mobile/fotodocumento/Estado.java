package br.gov.tordetra.mobile.fotodocumento;

/**
 * Capture state in FotoDocumentoActivity. Capture proceeds only in DETECCAO_CONCLUIDA.
 */
public enum Estado {
    ESPERANDO_FACE,
    DETECCAO_CONCLUIDA
}
