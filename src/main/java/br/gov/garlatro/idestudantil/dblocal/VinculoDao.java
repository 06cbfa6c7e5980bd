package br.gov.garlatro.idestudantil.dblocal;

import br.gov.garlatro.idestudantil.entity.Vinculo;

import java.util.List;

/**
 * Interface de acesso aos vínculos da identidade estudantil no banco local;
 */
public interface VinculoDao {

    void insert(Vinculo vinculo);

    void update(Vinculo vinculo);

    void deleteAll();

    void deleteByCpf(String cpf);

    List<Vinculo> getAllVinculosByCpf(String cpf);

    List<Vinculo> getVinculoById(Long identificador);
}
