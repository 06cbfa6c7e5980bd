/*
 * Names the goals a face detection run can be given.
 */
package br.gov.tordetra.mobile.fotodocumento;

public enum AlvoDeteccao {
    FACE_UNICA,
    SORRISO,
    OLHO_ESQUERDO_FECHADO,
    OLHO_DIREITO_FECHADO,
    SELFIE,
    OLHAR_DIREITA,
    OLHAR_ESQUERDA,
    OLHAR_CIMA,
    OLHAR_BAIXO
}
