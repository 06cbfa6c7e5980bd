/*
 * Holds an identity record: number, verification code, names, birth date, own CPF and three
 * guardian CPFs, a nested photo, a list of vinculos, an int status, an update date and
 * certificado_atributo.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

import java.util.ArrayList;
import java.util.List;

public class ReturnIdentidade {
    public String numero;
    public String vio;
    public String cod_verificacao;
    public String nome;
    public String nome_social;
    public String dt_nascimento;
    public String cpf;
    public String cpf_responsavel1;
    public String cpf_responsavel2;
    public String cpf_responsavel3;
    public ReturnIdentidadeFoto foto;
    /**
     * Starts as an empty list rather than null.
     */
    public List<ReturnIdentidadeVinculo> vinculos = new ArrayList<>();
    public int status;
    public String dt_atualizacao;
    public String certificado_atributo;
}
