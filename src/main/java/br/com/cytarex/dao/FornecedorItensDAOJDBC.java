/*
 * Reads the fornecedoritens rows of one supplier over a caller-supplied JDBC connection, either as
 * a list or as a map keyed by barcode. Both public methods run the same parameterized query and
 * build each item through criaFornecedorItem. They then close the ResultSet and the statement in
 * finally, and any SQLException is rethrown as a DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.FornecedorItem;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FornecedorItensDAOJDBC implements FornecedorItensDAO{

	/**
	 * Borrowed from the caller; this class never closes it.
	 */
	private Connection conDB;

	public FornecedorItensDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}


	@Override
	public Map<String, FornecedorItem> mapeiaPorFornecedor(int codFornecedor) throws DAOException{
		String sql = "SELECT * FROM fornecedoritens WHERE codfornecedor = ?;";

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codFornecedor);
			rs = stmt.executeQuery();	

			Map<String, FornecedorItem> map = new HashMap<String, FornecedorItem>();

			while(rs.next()){
				FornecedorItem fornecedorItem = criaFornecedorItem(rs);
				// If a supplier lists the same barcode twice, the later row overwrites the earlier
				// entry. The map can therefore hold fewer items than listaPorFornecedor returns
				// for the same code.
				map.put(fornecedorItem.getCodigoBarra(), fornecedorItem);
			}

			return map;

		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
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
	}


	@Override
	public List<FornecedorItem> listaPorFornecedor(int codFornecedor) throws DAOException{
		String sql = "SELECT * FROM fornecedoritens WHERE codfornecedor = ?;";

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codFornecedor);
			rs = stmt.executeQuery();	

			List<FornecedorItem> list = new ArrayList<FornecedorItem>();

			// Keeps every row, duplicates included, in the order the database returns them; an
			// unknown supplier yields an empty list.
			while(rs.next()){
				list.add(criaFornecedorItem(rs));
			}

			return list;

		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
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
	}

	/**
	 * Maps the current row only. nReg and codFornecedor read as 0, and qtdEmb as 0.0, when the
	 * column is SQL NULL.
	 */
	private FornecedorItem criaFornecedorItem(ResultSet rs) throws SQLException {
		FornecedorItem fornecedorItem = new FornecedorItem();
		fornecedorItem.setCodFornecedor(rs.getInt("codFornecedor"));
		fornecedorItem.setCodigoBarra(rs.getString("codigoBarra"));
		fornecedorItem.setCodigoFornec(rs.getString("codigoFornec"));
		fornecedorItem.setDescricao(rs.getString("descricao"));
		fornecedorItem.setnReg(rs.getInt("nReg"));
		fornecedorItem.setQtdEmb(rs.getDouble("qtdEmb"));
		return fornecedorItem;
	}
}
