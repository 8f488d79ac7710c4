/*
 * Loads every row of the clientes table into ClientesLoja20045 objects through a caller-supplied
 * JDBC Connection. The dias and taxa columns are read as text and cleaned into numbers. A
 * SQLException is wrapped in DAOException without being printed first.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ClientesLoja20045;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ClientesLoja20045DAOJDBC implements ClientesLoja20045DAO {
	
	private Connection conDB;
	
	public ClientesLoja20045DAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Has no filter and returns all rows, or an empty list for an empty table. The list is created
	 * before the query, so a failed query throws rather than returning a partial list.
	 */
	@Override
	public List<ClientesLoja20045> lista() throws DAOException {
		final String sql = "SELECT codcliente, nome, nomefantasia, dias, taxa FROM clientes;";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ClientesLoja20045> list;
		
		try {
			stmt = conDB.prepareStatement(sql);
			list = new ArrayList<>();
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				list.add(createClientesLoja20045(rs));
			}
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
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
		return list;
	}
	
	/**
	 * Maps the current row, reading columns by name. Text values are trimmed before conversion: a
	 * dias value of " 30 " becomes "30" and then 30.
	 */
	private ClientesLoja20045 createClientesLoja20045(ResultSet rs) throws SQLException {
		ClientesLoja20045 cliente = new ClientesLoja20045();
		
		cliente.setCodCliente(rs.getInt("codcliente"));
		cliente.setNome(rs.getString("nome"));
		cliente.setNomeFantasia(rs.getString("nomefantasia"));
		
		// A blank or null value becomes 0, but non-numeric text throws a NumberFormatException,
		// not wrapped in DAOException.
		String dias = rs.getString("dias");
		dias = dias == null || dias.trim().length() < 1 ? "0" : dias.trim();
		cliente.setDias(Integer.valueOf(dias));
		
		// A blank or null value becomes 0 before GeneralUtils.badStringToDouble converts it.
		String taxa = rs.getString("taxa");
		taxa = taxa == null || taxa.trim().length() < 1 ? "0" : taxa.trim();
		cliente.setTaxa(GeneralUtils.badStringToDouble(taxa));
		
		return cliente;
	}
}
