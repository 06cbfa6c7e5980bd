/*
 * Carries a student CPF, a guardian CPF, document front and back photos, two portrait photos and
 * device metadata as plain public strings.
 */
package br.gov.garlatro.idestudantil.service.request.idestudantil;

public class CriarDocumento {
    public String cpf_estudante;
    public String cpf_responsavel;
    public String foto_doc_frente;
    public String foto_doc_verso;
    public String foto;
    public String foto_responsavel;
    public String metadado_dispositivo;
}
