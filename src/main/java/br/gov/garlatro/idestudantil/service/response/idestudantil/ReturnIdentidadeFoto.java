/*
 * Describes one photo: its tipo, the foto string, an int status and an update date.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

public class ReturnIdentidadeFoto {
    public String tipo;
    public String foto;
    public int status;
    public String dt_atualizacao;
}
