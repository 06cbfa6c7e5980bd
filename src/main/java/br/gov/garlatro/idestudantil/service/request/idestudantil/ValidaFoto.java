/*
 * Carries one CPF, a photo, device metadata and document front and back photos as public strings.
 */
package br.gov.garlatro.idestudantil.service.request.idestudantil;

public class ValidaFoto {
    public String cpf;
    public String foto;
    public String metadado_dispositivo;
    public String foto_doc_frente;
    public String foto_doc_verso;
}
