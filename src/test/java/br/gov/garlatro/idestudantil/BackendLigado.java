package br.gov.garlatro.idestudantil;

import backend.Backend;

import org.junit.rules.ExternalResource;

/** The backend replacement, started with its data file for each test and stopped after it. */
public class BackendLigado extends ExternalResource {
    private Backend backend;

    @Override
    protected void before() throws Throwable {
        backend = Servidor.iniciar();
    }

    @Override
    protected void after() {
        backend.parar();
    }

    public Backend get() {
        return backend;
    }
}
