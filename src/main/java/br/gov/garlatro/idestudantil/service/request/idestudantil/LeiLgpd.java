/*
 * Carries a student CPF, a guardian CPF and device metadata as public strings.
 */
package br.gov.garlatro.idestudantil.service.request.idestudantil;

public class LeiLgpd {
    public String cpf_estudante;
    public String cpf_responsavel;
    public String metadado_dispositivo;
}
