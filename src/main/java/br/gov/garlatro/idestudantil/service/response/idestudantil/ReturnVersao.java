/*
 * Holds an int status, a mensagem, a versao and a plataforma string.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

public class ReturnVersao {
    public int status;
    public String mensagem;
    public String versao;
    public String plataforma;
}
