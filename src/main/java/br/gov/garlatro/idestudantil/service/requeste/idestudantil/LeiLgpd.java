/*
 * Request body carrying the student and guardian CPFs plus device metadata.
 */
package br.gov.garlatro.idestudantil.service.requeste.idestudantil;

public class LeiLgpd {

    public String cpf_estudante;
    public String cpf_responsavel;
    public String metadado_dispositivo;
}
