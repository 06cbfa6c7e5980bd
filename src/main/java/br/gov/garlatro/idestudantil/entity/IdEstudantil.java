/*
 * Room entity for the idestudantil table, keyed by cpf, holding one student identity card as text
 * fields. It has two derived checks: whether the holder is over 17 years old, and whether any
 * guardian CPF is filled in.
 */
package br.gov.garlatro.idestudantil.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import br.gov.garlatro.idestudantil.util.Funcoes;

import java.util.Date;

@Entity(tableName = "idestudantil")
public class IdEstudantil {
    @PrimaryKey
    @NonNull
    public String cpf;

    public String foto;
    public String nomeSocial;
    public String nome;
    public String dataNascimento;
    public String numero;
    public String cod_verificacao;
    public String responsavel1;
    public String responsavel2;
    public String responsavel3;
    public Integer status;
    public String dataAtualizacao;
    public String vio;
    @Ignore
    public String certificado_atributo;

    /**
     * dataNascimento must be in yyyy-MM-dd form. The result is true only when the year difference
     * to today exceeds 17, so 18 years gives true and 17 gives false.
     */
    public boolean isMaiorIdade(){
        return Funcoes.getDiffYears(Funcoes.stringData(dataNascimento,"yyyy-MM-dd"),new Date()) > 17;
    }

    /**
     * Each guardian field must be non-null here; identities saved through insertByReturnIdentidade
     * have missing guardians stored as empty strings.
     */
    public boolean isDependente(){
        return responsavel1.length() > 0 || responsavel2.length() > 0 || responsavel3.length() > 0;
    }
}
