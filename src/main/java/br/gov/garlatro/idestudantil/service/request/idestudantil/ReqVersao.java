/*
 * Pairs a plataforma and a versao string as public fields, with no logic.
 */
package br.gov.garlatro.idestudantil.service.request.idestudantil;

public class ReqVersao {
    public String plataforma;
    public String versao;
}
