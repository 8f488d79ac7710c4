/*
 * Sums one store's sales for a given month and year by payment type and card. It returns one
 * TotalFormaPagamento for each tipo1/cartao pair the query groups. The query runs on the
 * connection passed to the constructor, and criaTotalFormaPagamento maps each row. Statement and
 * result set are closed whatever happens, while the connection stays open for the caller.
 */
package br.com.cytarex.relatorios.vendas.formasdepagamento;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TotalFormaPagamentoDAOJDBC implements TotalFormaPagamentoDAO {
	private Connection conDB;
	
	public TotalFormaPagamentoDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}
	
	@Override
	public List<TotalFormaPagamento> listaVendasPorMesAno(int mes, int ano, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			// O primeiro parametro completa o nome da tabela da loja (relatoriofecl<nLoja>)
			String sql = "select tipo1,cartao, sum(replace(replace(Valor,'.',''),',','.')) total from vendas.relatoriofecl? where year(Data)= ? and Month(Data) = ? and IndCancel = 0 and not (cartao = 'DINHEIRO' and tipo1=77) and recarga=0 group by tipo1,cartao;";
			
			// Valor is stored as text with '.' thousands separators and ',' decimals, so the query
			// rewrites it before summing: '1.234,56' becomes '1234,56' and then '1234.56'. Only
			// uncancelled, non-recharge rows count, minus those with cartao DINHEIRO and tipo1 77.
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			// Parameters follow the placeholder order, year before month, which is the reverse of
			// the method's argument order.
			stmt.setInt(2, ano);
			stmt.setInt(3, mes);

			rs = stmt.executeQuery();
			
			List<TotalFormaPagamento> list = new ArrayList<>();
			
			while(rs.next()) {
				TotalFormaPagamento t = criaTotalFormaPagamento(rs);
				list.add(t);
			}
			
			return list;
			
		} catch (SQLException sqlException) {
			// Any SQL failure is rethrown as a DAOException carrying the stack trace as text.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// If preparing or running the query failed, rs or stmt is still null; the resulting
			// exception is caught here like any close failure and only prints a message.
			try{rs.close();}catch(Exception e){System.err.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception e){System.err.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}
	}
	
	private TotalFormaPagamento criaTotalFormaPagamento(ResultSet rs) throws SQLException {
		TotalFormaPagamento totalFormaPagamento = new TotalFormaPagamento();
		totalFormaPagamento.setForma(rs.getString("cartao"));
		totalFormaPagamento.setTipo(rs.getString("tipo1"));
		totalFormaPagamento.setTotalVendas(rs.getDouble("total"));
		
		return totalFormaPagamento;
	}

}
