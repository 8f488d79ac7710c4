/*
 * Implements the CustoLoja data access over one JDBC connection given at construction. Every query
 * names the custoloja table with the store number bound to the placeholder right after that name,
 * so the store number is always parameter 1 and any other values start at 2. The lookup methods
 * turn rows into CustoLoja objects through preencheCustoLoja and key them by barcode, while the
 * two listing methods pair nnota with ncompra per barcode. Each method prints its statement, wraps
 * any SQLException in a DAOException and closes what it opened in finally, only logging close
 * failures.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Métodos da interface {@link CustoLojaDAO} implementados para o modelo
 * relacional de banco de dados utilizando JDBC
 */
public class CustoLojaDAOJDBC implements CustoLojaDAO {

	/**
	 * Shared by every method; this class never opens, commits or closes it, so the caller owns its
	 * lifecycle.
	 */
	private Connection conDB;

	public CustoLojaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Joins vendedores_produtos to the store's custoloja on the barcode and returns, per barcode,
	 * an entry of nnota and ncompra for the given seller. If a barcode comes back in several rows,
	 * the last one read wins because put overwrites.
	 */
	@Override
	public Map<String, Entry<Integer, Integer>> listaPorVendedor(long idVendedor, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT vp.codigo_barras as codigoBarra, cl.nnota as nnota, cl.ncompra as ncompra FROM "
					+ "vendedores_produtos vp JOIN custoloja? cl on vp.codigo_barras = cl.codigobarra " + "WHERE vp.id_vendedor = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, nLoja);
			stmt.setLong(2, idVendedor);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();

			Map<String, Entry<Integer, Integer>> map = new HashMap<>();
			while (rs.next()) {
				map.put(rs.getString("codigoBarra"), new AbstractMap.SimpleEntry<>(rs.getInt("nnota"), rs.getInt("ncompra")));
			}

			return map;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// If prepareStatement threw, stmt is still null here; the resulting exception is
			// caught and only logged, so the DAOException from the catch still propagates.
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}

	/**
	 * Same shape as listaPorVendedor, but joins fornecedoritens through the shared codigobarra
	 * column and filters by supplier code.
	 */
	@Override
	public Map<String, Entry<Integer, Integer>> listaPorFornecedor(int codFornecedor, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT fi.codigoBarra as codigoBarra, cl.nnota as nnota, cl.ncompra as ncompra FROM "
					+ "fornecedoritens fi JOIN custoloja? cl using(codigobarra) WHERE fi.codfornecedor = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, nLoja);
			stmt.setInt(2, codFornecedor);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();

			Map<String, Entry<Integer, Integer>> map = new HashMap<>();
			while (rs.next()) {
				map.put(rs.getString("codigoBarra"), new AbstractMap.SimpleEntry<>(rs.getInt("nnota"), rs.getInt("ncompra")));
			}

			return map;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}

	/**
	 * The cost is bound as a string produced by GeneralUtils.getFormatoDecimalAntigoBancoDeDados,
	 * not as a number. The update count is ignored, so an unknown barcode changes nothing and
	 * raises no error.
	 */
	@Override
	public void atualizaCustoFormacao(int nLoja, double custoFormacao, String codigoBarra) throws DAOException {
		PreparedStatement stmt = null;
		try {
			String sql = "UPDATE custoloja? SET CustoFormacao = ? WHERE CodigoBarra = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, nLoja);
			stmt.setString(2, GeneralUtils.getFormatoDecimalAntigoBancoDeDados(custoFormacao));
			stmt.setString(3, codigoBarra);
			System.out.println(stmt.toString());
			stmt.executeUpdate();
		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * Keeps only the requested barcodes whose custo differs from custoformacao; rows where either
	 * column is NULL are left out as well, since != against NULL is never true in SQL.
	 */
	@Override
	public Map<String, CustoLoja> mapeiaComCodigoBarrasPorLojaComCustosDiferentes(int nLoja, String... codigosBarras) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			// verifica se a lista de códigos de barras não está vazia
			String[] codigos = codigosOuVazio(codigosBarras);

			// With three codes, marcadores yields "?,?,?", so the barcodes take parameters 2 to 4
			// after the store number at 1.
			String sql = "SELECT * FROM custoloja? WHERE custo != custoformacao AND codigoBarra in (" + marcadores(codigos.length) + ");";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, nLoja);
			// The offset i + 2 skips the store-number slot; starting at 1 would shift every
			// barcode into the wrong placeholder.
			for (int i = 0; i < codigos.length; i++)
				stmt.setString(i + 2, codigos[i]);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();

			Map<String, CustoLoja> map = new HashMap<>();
			while (rs.next()) {
				CustoLoja custoLoja = preencheCustoLoja(rs, nLoja);
				map.put(custoLoja.getCodigoBarra(), custoLoja);
			}

			return map;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	@Override
	public Map<String, CustoLoja> mapeiaComCodigoBarrasPorLoja(int nLoja, String... codigosBarras) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the try so it can be returned after finally; a query with no rows gives
		// an empty map, never null.
		Map<String, CustoLoja> map = new HashMap<String, CustoLoja>();
		try {

			// verifica se a lista de códigos de barras não está vazia
			String[] codigos = codigosOuVazio(codigosBarras);

			// With no barcodes passed, codigosOuVazio supplies a single empty-string code, so this
			// reads "in (?)" rather than the invalid "in ()".
			String sql = "SELECT * FROM custoloja? WHERE codigoBarra in (" + marcadores(codigos.length) + ");";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, nLoja);
			for (int i = 0; i < codigos.length; i++)
				stmt.setString(i + 2, codigos[i]);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();

			while (rs.next()) {
				CustoLoja custoLoja = preencheCustoLoja(rs, nLoja);
				map.put(custoLoja.getCodigoBarra(), custoLoja);
			}
		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
		return map;
	}

	/**
	 * Returns the first matching row mapped through preencheCustoLoja, or falls through to null
	 * when no row matches.
	 */
	@Override
	public CustoLoja buscaPorCodigoBarraELoja(String codigoBarra, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM custoloja? WHERE codigoBarra = ?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, nLoja);
			stmt.setString(2, codigoBarra);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();

			if (rs.next())
				return preencheCustoLoja(rs, nLoja);

		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
		return null;
	}

	/**
	 * Loads every row of the store's table with no filter, keyed by barcode; the store number is
	 * the only parameter.
	 */
	@Override
	public Map<String, CustoLoja> mapeiaComCodigoBarrasPorLoja(int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<String, CustoLoja> map = new HashMap<String, CustoLoja>();
		try {
			String sql = "SELECT * FROM custoloja?;";
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, nLoja);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();

			while (rs.next()) {
				CustoLoja custoLoja = preencheCustoLoja(rs, nLoja);
				map.put(custoLoja.getCodigoBarra(), custoLoja);
			}
		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
		return map;
	}

	/**
	 * Ensures at least one element so marcadores never produces an empty IN list; null and
	 * zero-length input are handled the same way.
	 */
	private static String[] codigosOuVazio(String... codigosBarras) {
		if (codigosBarras == null || codigosBarras.length == 0)
			return new String[] { "" };
		return codigosBarras;
	}

	/**
	 * Builds comma-separated placeholders: 0 gives "", 1 gives "?", 3 gives "?,?,?".
	 */
	private static String marcadores(int quantidade) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < quantidade; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Maps the current row. nLoja is copied from the argument, not read from a column. custo and
	 * custoformacao are read as strings and converted with GeneralUtils.badStringToDouble, while
	 * getInt turns a NULL integer column into 0.
	 */
	private CustoLoja preencheCustoLoja(ResultSet rs, int nLoja) throws SQLException {
		CustoLoja custoLoja = new CustoLoja();
		custoLoja.setCodigoBarra(rs.getString("codigoBarra"));
		custoLoja.setCusto(GeneralUtils.badStringToDouble(rs.getString("custo")));
		custoLoja.setnLoja(nLoja);
		custoLoja.setnReg(rs.getInt("nReg"));
		custoLoja.setCustoFormacao(GeneralUtils.badStringToDouble(rs.getString("custoformacao")));
		custoLoja.setTipo(rs.getString("tipo"));
		custoLoja.setnNota(rs.getInt("nNota"));
		custoLoja.setnCompra(rs.getInt("nCompra"));

		return custoLoja;
	}
}
