/*
 * Declares three reads of one store's stock: a single lookup by barcode, a list, and a map keyed
 * by barcode string.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.EstoqueN;

import java.util.List;
import java.util.Map;

public interface EstoqueNDAO {

    public EstoqueN buscaPorCodigoBarrasELoja(String codBarras, Integer numLoja) throws DAOException;

    public List<EstoqueN> listaPorLoja(int numLoja) throws DAOException;

    public Map<String, EstoqueN> mapeiaComCodBarrasPorLoja(int numLoja) throws DAOException;
}
