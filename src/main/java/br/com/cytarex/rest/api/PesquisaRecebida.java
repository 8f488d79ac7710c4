/*
 * Holds one parsed survey from an enviaPrecos upload, with its survey and operator ids and its
 * price entries; PesquisaPrecoResource fills it and passes it to EnviarPrecosRN.
 */
package br.com.cytarex.rest.api;

import br.com.cytarex.modelo.PesquisaItemConcorrente;

import java.util.ArrayList;
import java.util.HashMap;

public class PesquisaRecebida {
    
    private Integer idPesquisa;
    private Integer idOperador;
    /**
     * Keyed by idPesquisaItem; when built by enviaPrecos, each list holds one entry per price
     * object of that item and is never empty.
     */
    private HashMap<Integer, ArrayList<PesquisaItemConcorrente>> mapItensPrecos;
    public Integer getIdPesquisa() {
        return idPesquisa;
    }
    
    public void setIdPesquisa(Integer idPesquisa) {
        this.idPesquisa = idPesquisa;
    }
    
    public Integer getIdOperador() {
        return idOperador;
    }
    
    public void setIdOperador(Integer idOperador) {
        this.idOperador = idOperador;
    }

    public HashMap<Integer, ArrayList<PesquisaItemConcorrente>> getMapItensPrecos() {
        return mapItensPrecos;
    }

    public void setMapItensPrecos(HashMap<Integer, ArrayList<PesquisaItemConcorrente>> mapItensPrecos) {
        this.mapItensPrecos = mapItensPrecos;
    }
    
    
}
