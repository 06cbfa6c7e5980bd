/*
 * Request body pairing one CPF with photo, document front and back strings, and device metadata.
 */
package br.gov.garlatro.idestudantil.service.requeste.idestudantil;

public class ValidaFoto {


    public String cpf;
    public String foto;
    public String foto_doc_frente;
    public String foto_doc_verso;
    public String metadado_dispositivo;
}
