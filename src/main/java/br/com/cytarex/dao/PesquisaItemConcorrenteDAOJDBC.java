/*
 * Writes and reads rows of the pesquisa_itens_concorrente table, each holding a price tied to a
 * pesquisa, an item, a concorrente and an operator, over a JDBC connection handed to the
 * constructor. Each method prepares its own statement, binds parameters, walks the result set, and
 * closes the result set and statement in a finally block. The connection itself is left open.
 * Dates go to the database as text in the pattern yyyy-MM-dd HH:mm:ss and the list methods parse
 * them back with the same pattern. Every SQLException or ParseException is rethrown as a
 * DAOException that carries a generic message and the stack trace as text.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PesquisaItemConcorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PesquisaItemConcorrenteDAOJDBC implements PesquisaItemConcorrenteDAO {
	/**
	 * Owned by the caller. No method here closes it or commits on it, so transaction handling and
	 * closing stay with whoever created this DAO.
	 */
	private Connection conDB;

	public PesquisaItemConcorrenteDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public Integer insere(PesquisaItemConcorrente pesquisaItemConcorrente) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		ResultSet rs = null;
		Integer generatedKey = null;

		try {
			sql = "INSERT INTO pesquisa_itens_concorrente (id_pesquisa_itens, id_pesquisa, id_concorrente, id_operador,"
					+ " preco, data_criacao, data_sincronizacao)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?);";
			// The statement is prepared asking for generated keys, so getGeneratedKeys returns
			// the id of the new record.
			stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			// The ids are Integer and are unboxed by setInt. A null id raises
			// NullPointerException, which is not a SQLException and so leaves the method without
			// being wrapped.
			stmt.setInt(1, pesquisaItemConcorrente.getIdPesquisaItens());
			stmt.setInt(2, pesquisaItemConcorrente.getIdPesquisa());
			stmt.setInt(3, pesquisaItemConcorrente.getIdConcorrente());
			stmt.setInt(4, pesquisaItemConcorrente.getIdOperador());
			stmt.setDouble(5, pesquisaItemConcorrente.getPreco());
			// Creation date is required here. It is written as text so the list methods can parse
			// it back with the same pattern.
			stmt.setString(6, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
					pesquisaItemConcorrente.getDataCriacao()));
			// As in the list methods, a null sync date means not yet synchronized and is stored
			// as null.
			stmt.setString(7, pesquisaItemConcorrente.getDataSincronizacao() != null ?
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
					pesquisaItemConcorrente.getDataSincronizacao()) : null);

			stmt.execute();

			rs = stmt.getGeneratedKeys();

			// If the driver returns no key row, the method returns null rather than throwing.
			if (rs.next()) {
				generatedKey = rs.getInt(1);
			}

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();

			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				// Catching Exception here also covers rs or stmt still being null because an
				// earlier step threw. The close failure is only printed, so it never hides the
				// original DAOException.
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}

		return generatedKey;
	}

	@Override
	public HashMap<String, HashMap<Integer, Double>> mapeiaPrecosPorPesquisaComCodBarrasEConcorrente(
			Integer idPesquisa) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		ResultSet rs = null;
		// Result shape is sku to (id_concorrente to preco). For example, rows (A,1,10.0),
		// (A,2,12.5) and (B,1,3.0) give {A={1=10.0, 2=12.5}, B={1=3.0}}.
		HashMap<String, HashMap<Integer, Double>> mapPrecos = null;
		HashMap<Integer, Double> precosConcorrentes;

		try {
			// The inner joins drop any price row whose item or concorrente has no match, so such
			// prices never reach the map.
			sql = "SELECT pic.preco AS preco, pi.sku AS sku, pc.id_concorrente AS id_concorrente FROM"
					+ " pesquisa_itens_concorrente pic INNER JOIN pesquisa_itens pi ON pic.id_pesquisa_itens"
					+ " = pi.id_pesquisa_itens INNER JOIN pesquisa_concorrente pc ON"
					+ " pic.id_concorrente = pc.id_concorrente WHERE pic.id_pesquisa = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, idPesquisa);

			rs = stmt.executeQuery();

			// Created only after the query succeeds. A pesquisa with no rows yields an empty map,
			// not null.
			mapPrecos = new HashMap<String, HashMap<Integer, Double>>();

			while (rs.next()) {
				precosConcorrentes = mapPrecos.get(rs.getString("sku"));

				// The first row for a sku creates its inner map. Later rows for the same sku add
				// to it. A repeated sku and concorrente pair keeps the price from the last row
				// read.
				if (precosConcorrentes == null) {
					precosConcorrentes = new HashMap<Integer, Double>();

					precosConcorrentes.put(rs.getInt("id_concorrente"), rs.getDouble("preco"));

					mapPrecos.put(rs.getString("sku"), precosConcorrentes);
				} else {
					precosConcorrentes.put(rs.getInt("id_concorrente"), rs.getDouble("preco"));
				}
			}
		} catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}

		return mapPrecos;
	}

	@Override
	public ArrayList<PesquisaItemConcorrente> listaPorPesquisa(Integer idPesquisa) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		ResultSet rs = null;
		ArrayList<PesquisaItemConcorrente> precos = null;
		PesquisaItemConcorrente preco;

		try {
			sql = "SELECT * FROM pesquisa_itens_concorrente WHERE id_pesquisa = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, idPesquisa);

			rs = stmt.executeQuery();

			precos = new ArrayList<PesquisaItemConcorrente>();

			// Created once per call and reused for every row. SimpleDateFormat keeps mutable
			// state, so a local instance avoids sharing one between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			while (rs.next()) {
				preco = new PesquisaItemConcorrente();

				preco.setIdPesquisaItemConcorrente(rs.getInt("id_pesquisa_itens_concorrente"));
				preco.setIdPesquisaItens(rs.getInt("id_pesquisa_itens"));
				preco.setIdPesquisa(rs.getInt("id_pesquisa"));
				preco.setIdConcorrente(rs.getInt("id_concorrente"));
				preco.setIdOperador(rs.getInt("id_operador"));
				preco.setPreco(rs.getDouble("preco"));
				// Text that does not match the pattern raises ParseException, which is wrapped
				// below like an SQL error.
				preco.setDataCriacao(sdf.parse(rs.getString("data_criacao")));
				// A NULL sync date stays null, mirroring how insere stores an unsynchronized
				// record.
				preco.setDataSincronizacao(rs.getString("data_sincronizacao") != null ? sdf.parse(
						rs.getString("data_sincronizacao")) : null);

				precos.add(preco);
			}
		} catch(ParseException parseException){
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(parseException), null);
		} catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}

		return precos;
	}

	@Override
	public ArrayList<PesquisaItemConcorrente> listaPorPesquisaEOperador(Integer idPesquisa,
			Integer idOperador) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		ResultSet rs = null;
		ArrayList<PesquisaItemConcorrente> precos = null;
		PesquisaItemConcorrente preco;

		try {
			// Same row mapping as listaPorPesquisa. Only the filter adds id_operador.
			sql = "SELECT * FROM pesquisa_itens_concorrente WHERE id_pesquisa = ? AND id_operador = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, idPesquisa);
			stmt.setInt(2, idOperador);

			rs = stmt.executeQuery();

			precos = new ArrayList<PesquisaItemConcorrente>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			while (rs.next()) {
				preco = new PesquisaItemConcorrente();

				preco.setIdPesquisaItemConcorrente(rs.getInt("id_pesquisa_itens_concorrente"));
				preco.setIdPesquisaItens(rs.getInt("id_pesquisa_itens"));
				preco.setIdPesquisa(rs.getInt("id_pesquisa"));
				preco.setIdConcorrente(rs.getInt("id_concorrente"));
				preco.setIdOperador(rs.getInt("id_operador"));
				preco.setPreco(rs.getDouble("preco"));
				preco.setDataCriacao(sdf.parse(rs.getString("data_criacao")));
				preco.setDataSincronizacao(rs.getString("data_sincronizacao") != null ?
						sdf.parse(rs.getString("data_sincronizacao")) : null);

				precos.add(preco);
			}
		} catch(ParseException parseException){
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(parseException), null);
		} catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}

		return precos;
	}

	@Override
	public Integer contaPorPesquisaEConcorrente(Integer idPesquisa, Integer idConcorrente)
			throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		ResultSet rs = null;
		// Stays null only when an exception is thrown, and in that case a DAOException leaves the
		// method instead of a return.
		Integer qtd = null;

		try {
			sql = "SELECT count(*) FROM pesquisa_itens_concorrente WHERE id_pesquisa = ? AND id_concorrente = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, idPesquisa);
			stmt.setInt(2, idConcorrente);

			rs = stmt.executeQuery();

			// Starts at 0 so the method returns a number even if no row comes back. With rows
			// (p=1,c=3) twice, the count read is 2.
			qtd = 0;

			if (rs.next()) {
				qtd = rs.getInt(1);
			}
		}
		catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}

		return qtd;
	}

	@Override
	public ArrayList<PesquisaItemConcorrente> listaPorPesquisaEConcorrente(Integer idPesquisa,
			Integer idConcorrente) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		ResultSet rs = null;
		ArrayList<PesquisaItemConcorrente> precos = null;
		PesquisaItemConcorrente preco;

		try {
			// Selects the same rows that contaPorPesquisaEConcorrente counts, and maps each column
			// just as the other list methods do.
			sql = "SELECT * FROM pesquisa_itens_concorrente WHERE id_pesquisa = ? AND id_concorrente = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, idPesquisa);
			stmt.setInt(2, idConcorrente);

			rs = stmt.executeQuery();

			precos = new ArrayList<PesquisaItemConcorrente>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			while (rs.next()) {
				preco = new PesquisaItemConcorrente();

				preco.setIdPesquisaItemConcorrente(rs.getInt("id_pesquisa_itens_concorrente"));
				preco.setIdPesquisaItens(rs.getInt("id_pesquisa_itens"));
				preco.setIdPesquisa(rs.getInt("id_pesquisa"));
				preco.setIdConcorrente(rs.getInt("id_concorrente"));
				preco.setIdOperador(rs.getInt("id_operador"));
				preco.setPreco(rs.getDouble("preco"));
				preco.setDataCriacao(sdf.parse(rs.getString("data_criacao")));
				preco.setDataSincronizacao(rs.getString("data_sincronizacao") != null ?
						sdf.parse(rs.getString("data_sincronizacao")) : null);

				precos.add(preco);
			}
		} catch(ParseException parseException){
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(parseException), null);
		} catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}

		return precos;
	}
}
