package br.gov.garlatro.idestudantil.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "vinculo")
public class Vinculo {
    /**
     * Room assigns the id on insert, so rows built from service data leave it unset.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public Long id;
    /**
     * Links the row to IdEstudantil.cpf of its owner.
     */
    public String cpf;
    public int id_instituicao_superior;
    public int id_instituicao_basico;
    public float id_curso;
    public String instituicao;
    public String matricula;
    public String curso;
    public String dataVinculacao;
    public String dataAtualizacao;
    public String semestre;
    public String etapa;
    public String serie;
    public String ano;
    public int status;
}
