/*
 * Room entity for the token table, keyed by the JWT subject, storing an access token alongside
 * claims copied out of it. A Token built from a raw access token must have setVarsToken called
 * before its other fields are set, including the sub key and the dataNascimento that isMaiorIdade
 * reads.
 */
package br.gov.garlatro.idestudantil.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import br.gov.garlatro.idestudantil.util.Funcoes;

import com.auth0.android.jwt.JWT;

import java.util.Date;

@Entity(tableName = "token")
public class Token {
    @PrimaryKey
    @NonNull
    public String sub;
    public String access_token;
    public String telefone;
    public String iss;
    public String nome;
    public String dataNascimento;
    public int exp;
    public int iat;
    public String email;

    public Token() {
    }

    @Ignore
    public Token(String access_token) {
        this.access_token = access_token;
    }

    public Token(@NonNull String sub, String access_token, String telefone, String iss, String nome, String dataNascimento, int exp, int iat, String email) {
        this.sub = sub;
        this.access_token = access_token;
        this.telefone = telefone;
        this.iss = iss;
        this.nome = nome;
        this.dataNascimento = dataNascimento;
        this.exp = exp;
        this.iat = iat;
        this.email = email;
    }

    /**
     * Parses access_token with the JWT library and overwrites every claim field from it, with exp
     * and iat read as ints.
     */
    public void setVarsToken(){
        JWT jwt = new JWT(access_token);

        sub = jwt.getClaim("sub").asString();
        telefone = jwt.getClaim("telefone").asString();
        iss = jwt.getClaim("iss").asString();
        nome = jwt.getClaim("nome").asString();
        email = jwt.getClaim("email").asString();
        dataNascimento = jwt.getClaim("dataNascimento").asString();
        exp = jwt.getClaim("exp").asInt();
        iat = jwt.getClaim("iat").asInt();
    }

    /**
     * Same over-17 rule as IdEstudantil, applied to the dataNascimento claim in yyyy-MM-dd form.
     */
    public boolean isMaiorIdade(){
        return Funcoes.getDiffYears(Funcoes.stringData(dataNascimento,"yyyy-MM-dd"),new Date()) > 17;
    }
}
