/*
 * Contract for card records: create, edit, switch the active flag, look up by code or by trade
 * name and type, and list them all, only the active ones, or keyed by code.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Cartao;

import java.util.List;
import java.util.Map;

public interface CartaoDAO {

    boolean edita(Cartao cartao) throws DAOException;

    int adiciona(Cartao cartao) throws DAOException;

    int ativaOuDesativaCartao(int codCartao, boolean novoStatus) throws DAOException;

    Cartao buscaPorCod(int codCartao) throws DAOException;

    Cartao buscaPorNomeFantasiaETipo(String nomeFantasia, int tipo) throws DAOException;

    Map<Integer, Cartao> mapeiaComCod() throws DAOException;

    List<Cartao> lista() throws DAOException;

    List<Cartao> listaAtivos() throws DAOException;
}
