package br.gov.garlatro.idestudantil.service.response.idestudantil;

/**
 * Holds a course's float id and identificador together with its nome and periodo strings.
 */
public class ReturnIdentidadeVinculoCurso {
    public float id;
    public float identificador;
    public String nome;
    public String periodo;
}
