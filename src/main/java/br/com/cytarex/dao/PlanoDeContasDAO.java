/*
 * Declares read-only queries that return PlanoDeContas records, each identified by a planoGrupo
 * and planoSub pair. Results come back as lists, as a single record, or as maps keyed by group or
 * by the pair, and every failure surfaces as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PlanoDeContas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public interface PlanoDeContasDAO {

    Map<Integer, PlanoDeContas> mapeiaPlanosPais() throws DAOException;

    ArrayList<PlanoDeContas> lista() throws DAOException;

    LinkedHashMap<Entry<Integer, Integer>, PlanoDeContas> mapeiaComPlanoGrupoEPlanoSub() throws DAOException;

    PlanoDeContas buscaPorPlanoGrupoEPlanoSub(int planoGrupo, int planoSub) throws DAOException;

    List<PlanoDeContas> listaPorPlanoGruposESubs(Entry<Integer, Integer>[] planosGruposESubs) throws DAOException;

}
