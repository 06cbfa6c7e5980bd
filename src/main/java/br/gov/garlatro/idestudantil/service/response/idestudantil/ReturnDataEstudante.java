/*
 * Holds a student's name and social name, birth date, CPF, up to three guardian CPFs, a list of
 * vinculos and a Long id.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

import java.util.ArrayList;
import java.util.List;

public class ReturnDataEstudante {
    public String nome;
    public String nome_social;
    public String dt_nascimento;
    public String cpf;
    public String cpf_responsavel1;
    public String cpf_responsavel2;
    public String cpf_responsavel3;
    /**
     * Starts as an empty list rather than null.
     */
    public List<ReturnIdentidadeVinculo> vinculos = new ArrayList<>();
    public Long id;
}
