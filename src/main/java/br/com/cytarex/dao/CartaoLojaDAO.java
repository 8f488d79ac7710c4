/*
 * Contract for links between a card and a store: create, edit, list by card or by store, and find
 * one by its own code or by the card and store pair.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CartaoLoja;

import java.util.List;

public interface CartaoLojaDAO {

    boolean edita(CartaoLoja cartaoLoja) throws DAOException;

    int adiciona(CartaoLoja cartaoLoja) throws DAOException;

    List<CartaoLoja> listaPorCartao(int codCartao) throws DAOException;

    List<CartaoLoja> listaPorLoja(int codLoja) throws DAOException;

    CartaoLoja buscaPorCod(int codCartaoLoja) throws DAOException;

    CartaoLoja buscaPorCodCartaoELoja(int codCartao, int codLoja) throws DAOException;
}
