package br.gov.garlatro.idestudantil.dblocal;

import br.gov.garlatro.idestudantil.entity.Token;

import java.util.List;

/**
 * Interface de acesso ao token do usuário no banco local;
 */
public interface TokenDao {

    void insert(Token token);

    void update(Token token);

    List<Token> getTokens();

    void deleteAll();
}
