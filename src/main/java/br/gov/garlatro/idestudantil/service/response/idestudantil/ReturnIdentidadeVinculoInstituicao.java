/*
 * Holds an institution's municipio, uf, float identificador and nome.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

public class ReturnIdentidadeVinculoInstituicao {
    public String municipio;
    public String uf;
    public float identificador;
    public String nome;
}
