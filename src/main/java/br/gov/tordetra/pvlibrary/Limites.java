package br.gov.tordetra.pvlibrary;

/**
 * Thresholds of DetectorDeVida. An eye counts as open from its limit on (the face's open
 * probability), a smile from the smile limit on; a head counts as turned past GIRO degrees and as
 * frontal within FRONTAL degrees.
 */
public class Limites {
    public static final float OLHO_PADRAO = 0.5f;
    public static final float SORRISO_PADRAO = 0.7f;
    public static final float GIRO = 25f;
    public static final float FRONTAL = 10f;

    public final float olhoEsquerdo;
    public final float olhoDireito;
    public final float sorriso;

    public Limites() {
        this(OLHO_PADRAO, OLHO_PADRAO, SORRISO_PADRAO);
    }

    public Limites(Float olhoEsquerdo, Float olhoDireito, Float sorriso) {
        this.olhoEsquerdo = olhoEsquerdo;
        this.olhoDireito = olhoDireito;
        this.sorriso = sorriso;
    }
}
