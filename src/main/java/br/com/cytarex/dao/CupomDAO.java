/*
 * Declares lookups for Cupom records: one by necf, ccf, coo and date, and lists filtered by
 * period, a single date, necf, coo and their combinations, plus a discount-only listing. Each
 * method takes a token string and reports failures as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Cupom;

import java.time.LocalTime;
import java.util.Date;
import java.util.List;

public interface CupomDAO {

	public Cupom buscaPorNecfCcfCooData(Integer necf, Integer ccf, Integer coo, Date data, String token) throws DAOException;
	public List<Cupom> listaPorPeriodo(Date dataInicial, Date dataFinal, String token) throws DAOException;
	public List<Cupom> listaPorPeriodoECoo(Date dataInicial, Date dataFinal, int coo, String token) throws DAOException;
	public List<Cupom> listaPorData(Date data, String token) throws DAOException;
	public List<Cupom> listaPorPeriodoEEcf(Date dataInicial, Date dataFinal, int necf, String token) throws DAOException;
	public List<Cupom> listaPorPeriodoEcfECoo(Date dataInicial, Date dataFinal, int necf, int coo, String token) throws DAOException;
	public List<Cupom> listaPorEcfECoo(int necf, int coo, String token) throws DAOException;
	public List<Cupom> listaPorEcfCcfECoo(int necf, int ccf, int coo, String token) throws DAOException;
	/**
	 * Unlike the other listings, it returns LocalTime values rather than Cupom objects.
	 */
	public List<LocalTime> listaHorariosVendasPorPeriodo(Date dataInicial, Date dataFinal, String token) throws DAOException;
	public List<Cupom> listaPorPeriodoApenasComDescontos(Date dataInicial, Date dataFinal,String token) throws DAOException;
}
