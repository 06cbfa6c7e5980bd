/*
 * Carries a student CPF, a guardian CPF, a photo and device metadata as public strings. The
 * constructor sets all four fields in their declared order, and it is the only constructor, so
 * there is no no-argument form.
 */
package br.gov.garlatro.idestudantil.service.request.idestudantil;

public class UpdateFoto {
    public String cpf_estudante;
    public String cpf_responsavel;
    public String foto;
    public String metadado_dispositivo;

    public UpdateFoto(String cpf_estudante, String cpf_responsavel, String foto, String metadado_dispositivo) {
        this.cpf_estudante = cpf_estudante;
        this.cpf_responsavel = cpf_responsavel;
        this.foto = foto;
        this.metadado_dispositivo = metadado_dispositivo;
    }
}
