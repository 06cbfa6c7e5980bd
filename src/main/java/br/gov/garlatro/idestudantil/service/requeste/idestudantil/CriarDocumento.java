/*
 * Request body for creating a document, with student and guardian CPFs, photo strings and device
 * metadata, all as public String fields.
 */
package br.gov.garlatro.idestudantil.service.requeste.idestudantil;

public class CriarDocumento {


    public String foto;
    public String foto_doc_frente;
    public String foto_doc_verso;
    public String foto_responsavel;
    public String cpf_estudante;
    public String cpf_responsavel;
    public String metadado_dispositivo;
}
