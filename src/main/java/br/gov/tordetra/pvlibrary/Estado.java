package br.gov.tordetra.pvlibrary;

/**
 * Step of the liveness sequence in MainFragment. The selfie is returned only in DETECCAO_CONCLUIDA.
 */
public enum Estado {
    ESPERANDO_FACE,
    ESPERANDO_OLHAR_DIREITA,
    ESPERANDO_OLHAR_ESQUERDA,
    ESPERANDO_SELFIE,
    ESPERANDO_PISQUE_OLHO_ESQUERDO,
    ESPERANDO_PISQUE_DIREITO,
    ESPERANDO_SORRISO,
    DETECCAO_CONCLUIDA
}
