/*
 * Contract for purchase-product operations keyed by store number, barcode, dates and note numbers.
 * Each operation reports failure as DAOException. Dates arrive as LocalDate in one lookup and as
 * java.util.Date in another.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CompraProdutos;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

public interface CompraProdutosDAO {
	
	int atualizaFormacaoPreco(boolean formacaoPreco, int nLoja, String barras) throws DAOException;
	
	CompraProdutos buscaUltimaBonificacao(String barras, LocalDate data, int nota) throws DAOException;
	
	Double buscaCustoUltCompra(String barras, Date data, int stNota) throws DAOException;
	
	int setaFormacaoPrecoTrue(int nLoja) throws DAOException;
	
	List<CompraProdutos> listaPorNotasELoja(int[] notas, int nLoja) throws DAOException;

}
