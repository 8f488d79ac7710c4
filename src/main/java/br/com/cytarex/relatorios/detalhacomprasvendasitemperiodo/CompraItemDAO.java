/*
 * Contract for listing the purchase lines of one barcode received at one store within a date
 * range, reporting any failure as DAOException.
 */
package br.com.cytarex.relatorios.detalhacomprasvendasitemperiodo;

import br.com.cytarex.exceptions.DAOException;

import java.util.ArrayList;
import java.util.Date;

public interface CompraItemDAO {
	ArrayList<CompraItem> listaPorItemPeriodoRecebimentoELoja(String codigoBarra, Date dataInicial, Date dataFinal,
			Integer nLoja) throws DAOException;
}
