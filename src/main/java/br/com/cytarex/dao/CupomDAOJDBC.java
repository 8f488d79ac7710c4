/*
 * Reads receipt item rows from the zcupomitens table of a database chosen on each call, and turns
 * them into Cupom objects. Each public query builds its SQL with nomeBase, which checks or quotes
 * the database name, and binds dates as yyyy-MM-dd strings and integers as parameters. Each row is
 * mapped through preencheZCupomItem, and most list methods then group rows into receipts with list
 * indexOf, so grouping follows Cupom.equals. All methods share the one Connection given at
 * construction. Each closes its own ResultSet and PreparedStatement in finally and rethrows
 * SQLException as DAOException carrying the stack trace text.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Cupom;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CupomDAOJDBC implements CupomDAO {
	
	/**
	 * Shared by every query and never closed here, so the caller owns its lifetime.
	 */
	private Connection conDB;
	
	/**
	 * The connection is stored without a check; a null one surfaces as NullPointerException on the
	 * first query call, when nomeBase asks it for metadata, not here.
	 */
	public CupomDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}	
	
	/**
	 * Returns each distinct hour of day that has item rows between the two dates, with both ends
	 * included by BETWEEN. substring(hora, 1, 2) keeps the first two characters of the stored
	 * time, so a row at 14:35:20 yields 14, which is rebuilt below as 14:00:00. With no ORDER BY,
	 * the hours come back in whatever order the database produces.
	 */
	@Override
	public ArrayList<LocalTime> listaHorariosVendasPorPeriodo(Date dataInicial, Date datafinal, String dataBase) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			// A fresh formatter on each call, since SimpleDateFormat keeps mutable state. Only the
			// calendar day of each Date is sent, so the time of day in the arguments is ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			
			// The database name cannot be a bind parameter, so it is spliced into the SQL after
			// nomeBase has checked or quoted it; the dates stay as placeholders.
			String sql = new StringBuilder().append("select distinct(substring(hora, 1, 2)) as horario from ").append(nomeBase(dataBase)).append(".zcupomitens where data between ? and ?;").toString();
						
			stmt = this.conDB.prepareStatement(sql);
			
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(datafinal));
						
			rs = stmt.executeQuery();
			
			ArrayList<LocalTime> horarios = new ArrayList<LocalTime>();
			while (rs.next()) {
				// LocalTime.parse needs a two-digit hour such as 08. Anything else throws
				// DateTimeParseException, which the SQLException handler below does not catch.
				horarios.add(LocalTime.parse(rs.getString("horario")+":00:00"));
			}
			
			return horarios;
			
		} catch(SQLException sqlException) {
			
			// The trace is printed and also copied as text into the DAOException, so the caller
			// gets the full trace without the original exception object.
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			// Each close has its own try, so the statement is still closed when closing the
			// ResultSet fails. If preparing or executing failed, rs or stmt is still null, and the
			// call ends in the catch, which prints the message.
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}

	/**
	 * Returns the receipts of one calendar day, each holding all of its item rows from that day.
	 */
	@Override
	public List<Cupom> listaPorData(Date data, String dataBase) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE data = ?;").toString();
			stmt = this.conDB.prepareStatement(sql);			
			stmt.setString(1, sdf.format(data));
			rs = stmt.executeQuery();
			
			List<Cupom> cupons = new ArrayList<Cupom>();
			
			// Example: three rows keyed (1,10,100), (1,10,100) and (1,11,101) give two receipts in
			// first-seen order, the first holding two items and the second one.
			while (rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				// preencheZCupomItem reads every column it maps, so the query must select all of
				// them, as SELECT * does here.
				this.preencheZCupomItem(zCupomItem, rs);
				
				// A probe Cupom with only store, necf, ccf and coo set is built for every row;
				// whether it matches an earlier receipt is decided by Cupom.equals.
				Cupom cupom = new Cupom();
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				// indexOf scans the list from the start for each row, comparing with equals; -1
				// means this key has not been seen yet.
				int index = cupons.indexOf(cupom);
				
				if (index > -1) {
					
					// Later rows of a known receipt only append their item and the probe is
					// discarded, so date and time stay those of the first row met.
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
					
					// Date and time come from the first row of the key; with no ORDER BY, which
					// row that is depends on the database's row order.
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					itens.add(zCupomItem);					
					cupom.setItens(itens);
					
					cupons.add(cupom);
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * Only item rows with totalDesconto above zero are fetched. Each returned receipt therefore
	 * holds just its discounted items, and a receipt with no discounted item is absent.
	 */
	@Override
	public List<Cupom> listaPorPeriodoApenasComDescontos(Date dataInicial, Date dataFinal, String dataBase) throws DAOException {
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			// The discount test is done in SQL, so rows without a discount never reach the
			// grouping loop.
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE data BETWEEN ? AND ? AND totalDesconto > 0.00;").toString();
			
			stmt = this.conDB.prepareStatement(sql);
			
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			
			rs = stmt.executeQuery();
			
			List<Cupom> cupons = new ArrayList<Cupom>();
			
			while (rs.next()) {	
								
				ZCupomItem zCupomItem = new ZCupomItem();
				this.preencheZCupomItem(zCupomItem, rs);
				
				Cupom cupom = new Cupom();
				
				// The store value depends only on dataBase but is recomputed for every row.
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				int index = cupons.indexOf(cupom);
				
				if (index > -1) {
				
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
					
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					
					itens.add(zCupomItem);					
					
					cupom.setItens(itens);
					
					cupons.add(cupom);
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * coo alone is not the whole key, so the result may hold several receipts that share this coo
	 * within the range; the grouping separates them by the other key fields.
	 */
	@Override
	public List<Cupom> listaPorPeriodoECoo(Date dataInicial, Date dataFinal, int coo, String dataBase) throws DAOException {
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE coo = ? AND data BETWEEN ? AND ?;").toString();
			
			stmt = this.conDB.prepareStatement(sql);
			
			// Parameters are bound in placeholder order: coo first, then the two dates.
			stmt.setInt(1, coo);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			
			rs = stmt.executeQuery();
			
			List<Cupom> cupons = new ArrayList<Cupom>();
			
			while (rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				this.preencheZCupomItem(zCupomItem, rs);
				
				Cupom cupom = new Cupom();
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				int index = cupons.indexOf(cupom);
				if (index > -1) {
					
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
					
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					itens.add(zCupomItem);					
					cupom.setItens(itens);
					
					cupons.add(cupom);
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * Returns every receipt with item rows in the inclusive date range. The return type is
	 * declared as ArrayList rather than List.
	 */
	@Override
	public ArrayList<Cupom> listaPorPeriodo(Date dataInicial, Date dataFinal, String dataBase) throws DAOException {
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE data BETWEEN ? AND ?;").toString();
			
			stmt = this.conDB.prepareStatement(sql);
			
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			
			rs = stmt.executeQuery();
			
			ArrayList<Cupom> cupons = new ArrayList<Cupom>();
			
			while (rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				this.preencheZCupomItem(zCupomItem, rs);
				
				Cupom cupom = new Cupom();
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				int index = cupons.indexOf(cupom);
				
				if (index > -1) {
					
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
					
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					itens.add(zCupomItem);					
					cupom.setItens(itens);
					
					cupons.add(cupom);
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}

	/**
	 * Loads one receipt by its full key and day, or returns null when no row matches. setInt
	 * unboxes the Integer arguments, so a null one throws NullPointerException before the query
	 * runs.
	 */
	@Override
	public Cupom buscaPorNecfCcfCooData(Integer necf, Integer ccf, Integer coo, Date data, String dataBase) throws DAOException {
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			// ORDER BY nItem keeps items in item-number order, which also fixes which row is last
			// when the time is chosen below.
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE necf = ? AND ccf = ? AND coo = ? AND data = ? ORDER BY nItem;").toString();
			
			stmt = this.conDB.prepareStatement(sql);			
			stmt.setInt(1, necf);
			stmt.setInt(2, ccf);
			stmt.setInt(3, coo);			
			stmt.setString(4, sdf.format(data));			
			rs = stmt.executeQuery();
			
			// Despite its name, this list holds the item rows of a single receipt and becomes that
			// receipt's item list as is.
			ArrayList<ZCupomItem> cupons = new ArrayList<ZCupomItem>();
			
			while (rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				
				this.preencheZCupomItem(zCupomItem, rs);
				
				cupons.add(zCupomItem);
				
			}
			
			// Stays null when the query returned no rows; that null is how callers see a missing
			// receipt.
			Cupom cupom = null;
			
			if (cupons.size() > 0) {
									
				cupom = new Cupom();
				
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				// Key fields and date come from the arguments, not from the rows, so the returned
				// date is the Date object that was passed in, time of day included.
				cupom.setNecf(necf);
				cupom.setCcf(ccf);
				cupom.setCoo(coo);
				cupom.setData(data);
				// The time comes from the item with the highest nItem. For example, items 1, 2 and
				// 3 stamped 10:01, 10:02 and 10:03 give 10:03.
				cupom.setHora(cupons.get((cupons.size()-1)).getHora());
				cupom.setItens(cupons);								
				
			}
			
			return cupom;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * Has no date filter, so rows from any day with this ECF, ccf and coo are read. The probe has
	 * no date when indexOf runs, so whether rows from different days merge into one receipt
	 * depends on Cupom.equals.
	 */
	@Override
	public List<Cupom> listaPorEcfCcfECoo(int nEcf, int ccf, int coo, String dataBase) throws DAOException {
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE coo = ? AND nEcf = ? AND ccf = ?;").toString();
			stmt = this.conDB.prepareStatement(sql);
			
			// Parameters are bound in placeholder order: coo, then nEcf, then ccf.
			stmt.setInt(1, coo);
			stmt.setInt(2, nEcf);
			stmt.setInt(3, ccf);
			
			rs = stmt.executeQuery();
			
			List<Cupom> cupons = new ArrayList<Cupom>();
			
			while(rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				this.preencheZCupomItem(zCupomItem, rs);
				
				Cupom cupom = new Cupom();
				
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				int index = cupons.indexOf(cupom);
								
				if (index > -1) {
					
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
				
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					itens.add(zCupomItem);					
					cupom.setItens(itens);					
					
					cupons.add(cupom);		
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * Groups like listaPorEcfCcfECoo without the ccf filter, so several ccf values under one ECF
	 * and coo yield separate receipts.
	 */
	@Override
	public List<Cupom> listaPorEcfECoo(int nEcf, int coo, String dataBase) throws DAOException {
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE coo = ? AND nEcf = ?;").toString();
			
			stmt = this.conDB.prepareStatement(sql);			
			stmt.setInt(1, coo);
			stmt.setInt(2, nEcf);			
			rs = stmt.executeQuery();
			
			List<Cupom> cupons = new ArrayList<Cupom>();
			
			while(rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				this.preencheZCupomItem(zCupomItem, rs);
				
				Cupom cupom = new Cupom();
				
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				int index = cupons.indexOf(cupom);
								
				if (index > -1) {
					
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
				
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					itens.add(zCupomItem);					
					cupom.setItens(itens);					
					
					cupons.add(cupom);		
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * Narrows the period-and-coo query to one ECF. Parameters are bound in the order the SQL uses:
	 * the dates first, then coo, then nEcf.
	 */
	@Override
	public List<Cupom> listaPorPeriodoEcfECoo(Date dataInicial, Date dataFinal, int nEcf, int coo, String dataBase) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE data BETWEEN ? AND ? AND coo = ? AND nEcf = ?;").toString();
			
			stmt = this.conDB.prepareStatement(sql);
			
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, coo);
			stmt.setInt(4, nEcf);			
			rs = stmt.executeQuery();
			
			List<Cupom> cupons = new ArrayList<Cupom>();
			
			while (rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				this.preencheZCupomItem(zCupomItem, rs);
				
				Cupom cupom = new Cupom();
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				int index = cupons.indexOf(cupom);
				if (index > -1) {
					
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
					
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					itens.add(zCupomItem);					
					cupom.setItens(itens);
					
					cupons.add(cupom);
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * Returns all receipts of one ECF in the inclusive date range, grouped as in the other list
	 * methods.
	 */
	@Override
	public List<Cupom> listaPorPeriodoEEcf(Date dataInicial, Date dataFinal, int nEcf, String dataBase) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			String sql = new StringBuilder().append("SELECT * FROM ").append(nomeBase(dataBase)).append(".zcupomitens WHERE data BETWEEN ? AND ? AND nEcf = ?;").toString();
			
			stmt = this.conDB.prepareStatement(sql);
			
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nEcf);
			
			rs = stmt.executeQuery();
			
			List<Cupom> cupons = new ArrayList<Cupom>();
			
			while (rs.next()) {
				
				ZCupomItem zCupomItem = new ZCupomItem();
				this.preencheZCupomItem(zCupomItem, rs);
				
				Cupom cupom = new Cupom();
				cupom.setnLoja(GeneralUtils.descobreLojaDaBaseLnMes(dataBase));
				cupom.setNecf(zCupomItem.getNecf());
				cupom.setCcf(zCupomItem.getCcf());
				cupom.setCoo(zCupomItem.getCoo());
				
				int index = cupons.indexOf(cupom);
				
				if (index > -1) {
					
					cupons.get(index).getItens().add(zCupomItem);
					
				} else {
					
					cupom.setData(zCupomItem.getData());
					cupom.setHora(zCupomItem.getHora());
					
					ArrayList<ZCupomItem> itens = new ArrayList<ZCupomItem>();
					itens.add(zCupomItem);					
					cupom.setItens(itens);
					
					cupons.add(cupom);
					
				}
				
			}
			
			return cupons;
			
		} catch(SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder().append("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
		
	}
	
	/**
	 * Produces the database name that prefixes zcupomitens. A null name is rejected as
	 * SQLException, so callers report it as a DAOException like any other query failure.
	 */
	private String nomeBase(String dataBase) throws SQLException {
		if (dataBase == null) {
			throw new SQLException("Nome de base inválido: null");
		}
		// Under JDBC, this returns a space when the driver does not support identifier quoting,
		// hence the trim and empty check.
		String aspas = this.conDB.getMetaData().getIdentifierQuoteString();
		if (aspas == null || aspas.trim().isEmpty()) {
			// Without quoting, the name must be one or more letters, digits, underscores or dollar
			// signs, so it cannot carry dots, spaces or quote characters into the SQL.
			if (!dataBase.matches("[A-Za-z0-9_$]+")) {
				throw new SQLException("Nome de base inválido: " + dataBase);
			}
			return dataBase;
		}
		aspas = aspas.trim();
		// Each quote character inside the name is doubled before the name is wrapped, so it is
		// read as one identifier; with a backtick quote, a`b becomes `a``b`.
		return aspas + dataBase.replace(aspas, aspas + aspas) + aspas;
	}
	
	/**
	 * Copies one row into z, reading columns by label. getInt, getDouble and getBoolean give 0,
	 * 0.0 or false for SQL NULL, so a missing value looks the same as zero here.
	 */
	private void preencheZCupomItem(ZCupomItem z, ResultSet rs) throws SQLException {
		
		z.setnReg(rs.getInt("nReg"));
		z.setNecf(rs.getInt("nECF"));
		z.setCcf(rs.getInt("CCF"));
		z.setCoo(rs.getInt("COO"));
		z.setNitem(rs.getInt("nItem"));
		z.setCodigoBarra(rs.getString("Codigo"));
		z.setDescricao(rs.getString("Descricao"));
		// Quantity and the two money columns are read as text and converted by
		// GeneralUtils.badStringToDouble, unlike custo and totalDesconto, which are read directly
		// as numbers.
		z.setQtd(GeneralUtils.badStringToDouble(rs.getString("Qtd")));
		z.setUnidade(rs.getString("Unidade"));
		z.setValorUnitario(GeneralUtils.badStringToDouble(rs.getString("valorUnitario")));
		z.setValorTotal(GeneralUtils.badStringToDouble(rs.getString("ValorTotal")));
		z.setAlq(rs.getString("Alq"));
		z.setIndCancel(rs.getString("IndCancel"));
		// getDate yields a java.sql.Date holding only the day. hora stays a string, which
		// listaHorariosVendasPorPeriodo also slices by position.
		z.setData(rs.getDate("data"));
		z.setHora(rs.getString("hora"));
		z.setCodSetor(rs.getInt("CodSetor"));
		z.setCodSubSetor(rs.getInt("CodSubSetor"));
		z.setCusto(rs.getDouble("custo"));
		z.setTotalDesconto(rs.getDouble("totalDesconto"));
		z.setDescontoCentral(rs.getBoolean("descontoDentro"));
		
	}

}
