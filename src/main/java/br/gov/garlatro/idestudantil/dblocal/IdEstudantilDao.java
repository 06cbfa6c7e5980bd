package br.gov.garlatro.idestudantil.dblocal;

import br.gov.garlatro.idestudantil.entity.IdEstudantil;

import java.util.List;

/**
 * Interface de acesso aos dados da identidade estudantil no banco local;
 */
public interface IdEstudantilDao {

    /**
     * Every lookup returns a list, even by cpf, so callers must handle zero or several matching
     * records.
     */
    List<IdEstudantil> getAllIdentidades();

    /**
     * Método para retornar todas os dados do identidade estudantil com base no número do cpf.
     * */
    List<IdEstudantil> getByCpf(String cpf);

    /**
     * Método para retornar os dependentes associados ao número do cpf.
     * */
    List<IdEstudantil> getDependentesByCpf(String cpf);


    void insert(IdEstudantil _id);

    void update(IdEstudantil _id);

    void deleteAll();

    void deleteByCpf(String cpf);

}
