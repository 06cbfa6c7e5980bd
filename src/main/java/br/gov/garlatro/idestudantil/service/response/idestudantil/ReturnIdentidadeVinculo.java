/*
 * Describes one vinculo: ano, semestre, serie and etapa, a nested curso and instituicao,
 * matricula, float and int ids, an update date and an int status.
 */
package br.gov.garlatro.idestudantil.service.response.idestudantil;

public class ReturnIdentidadeVinculo {
    public String ano;
    public String semestre;
    public String serie = null;
    public String etapa = null;
    public ReturnIdentidadeVinculoCurso curso;
    public String dt_vinculacao;
    public float id_curso;
    public ReturnIdentidadeVinculoInstituicao instituicao;
    public String matricula;
    public int id_instituicao_superior;
    public int id_instituicao_basico;
    public String dt_atualizacao;
    public int status;
}
