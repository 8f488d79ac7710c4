/*
 * Declares queries that return lists of ContasAPagar, each scoped to one idFilial and narrowed by
 * compMes and compAno, by due month and year, or by a date range. Failures surface as
 * DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ContasAPagar;

import java.util.Date;
import java.util.List;

public interface ContasAPagarDAO {
	
	public List<ContasAPagar> listaPorFilialCompMesECompAno(Integer idFilial, Integer compMes, Integer compAno) throws DAOException;
	public List<ContasAPagar> listaPorFilialMesEAnoVencimento(Integer idFilial, Integer mesVencimento, Integer anoVencimento) throws DAOException;
	public List<ContasAPagar> listaPorFilialComDataVenctEntre(Integer idFilial, Date dataInicial, Date dataFinal) throws DAOException;
	public List<ContasAPagar> listaPorFilialComDataLanctoEntre(Integer idFilial, Date dataInicial, Date dataFinal) throws DAOException;
	
	/**
	 * These variants also filter on whether a record is contabilizado. Only the due-month-and-year
	 * filter has both a contabilizado and a não contabilizado form.
	 */
	public List<ContasAPagar> listaContabilizadosPorFilialCompMesECompAno(Integer idFilial, Integer compMes, Integer compAno) throws DAOException;
	public List<ContasAPagar> listaContabilizadosPorFilialMesEAnoVencimento(Integer idFilial, Integer mesVencimento, Integer anoVencimento) throws DAOException;
	public List<ContasAPagar> listaNaoContabilizadosPorFilialMesEAnoVencimento(Integer idFilial, Integer mesVencimento, Integer anoVencimento) throws DAOException;
}
