/*
 * Data-access contract for the card sales of a store. Two listing overloads filter by date range
 * and FILTRO_DATA, and one of them also filters by card names. Two updates set or clear the paid
 * mark on records chosen by nReg. Each method returns a result and reports failure as
 * DAOException.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.exceptions.DAOException;

import java.util.Date;
import java.util.List;

public interface VendaCartaoDAO
{
	List<VendaCartao> listaVendaCartao(final Date dataInicial, final Date dataFinal, final int nLoja, final FILTRO_DATA filtroData) throws DAOException;
	
	List<VendaCartao> listaVendaCartao(final Date dataInicial, final Date dataFinal, final int nLoja, final String[] cartoes, final FILTRO_DATA filtroData) throws DAOException;
	
	int marcaComoPago(final int[] nRegs, final Integer idUsuario, final String nomeUsuario, final int nLoja) throws DAOException;
	
	int cancelaPagamento(final int[] nRegs, final int nLoja) throws DAOException;
	
}
