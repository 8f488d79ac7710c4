package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ItemVenda;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * DAO that sums sales per barcode across several store schemas. It runs on a connection supplied
 * by the caller and never closes it.
 */
public class ItemVendaDAOJDBC implements ItemVendaDAO {
	
	private Connection conDB;
	
	public ItemVendaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, ItemVenda> agrupaAsMap(LocalDate dataInicial, 
			LocalDate dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Dates are inlined into the SQL as yyyy-MM-dd literals; BETWEEN includes both ends,
			// so a range of one day needs dataInicial equal to dataFinal.
			String 
				dataInicialString = sdf.format(GeneralUtils.localDateToDate(dataInicial)),
				dataFinalString = sdf.format(GeneralUtils.localDateToDate(dataFinal));
			
			String
				sql = "SELECT item.* FROM (";
			
			// Each schema adds one subquery joined by UNION ALL, and only the last one has no
			// trailing UNION ALL. With an empty array the SQL becomes "SELECT item.* FROM () AS
			// item", which fails and comes back as DAOException.
			int tamanho = schemas.length;
			for (int i = 0; i < tamanho; i++) {
				if (i == tamanho - 1) {
					// qtd and valortotal are text in Brazilian format; "1.234,50" becomes 1234.50
					// as DECIMAL(12,2) before it is summed.
					sql += "(SELECT codigo, descricao, sum(cast(replace(replace(qtd , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS qtdTotal, sum(cast(replace(replace(valortotal , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS valorTotal, sum(custo) AS custoTotal FROM " 
						+ quoteSchema(schemas[i]) + ".zcupomitens WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString + 
						"' AND indCancel = 'N' GROUP BY codigo)";
				} else {
					sql += "(SELECT codigo, descricao, sum(cast(replace(replace(qtd , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS qtdTotal, sum(cast(replace(replace(valortotal , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS valorTotal, sum(custo) AS custoTotal"
						+ " FROM " + quoteSchema(schemas[i]) + 
						".zcupomitens WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString + 
						"' AND indCancel = 'N' GROUP BY codigo)" + " UNION ALL";
				}
			}
			
			sql += ") AS item" + ";";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			
			List<ItemVenda> itens = new ArrayList<ItemVenda>();
			
			while (rs.next()) itens.add(criaItem(rs));
			
			// Agupa os itens da lista criada de acordo com seus códigos de barras
			return itens.stream().collect(Collectors.groupingBy(i -> i.getCodigoBarra()))
					// Entry set do <Map> de itens agrupados
					.entrySet().stream()
					// Condensando em uma lista distinta de objetos itens de venda
					.map(e -> e.getValue().stream().reduce((f1, f2) -> agrupaItem(f1, f2)))
					// Lida com a classe Optional extraindo seu conteúdo
					.map(f -> f.get())
					// Transforma em Map com o código de barra como chave e o objeto item venda como valor
					.collect(Collectors.toMap(ItemVenda::getCodigoBarra, item -> item));	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
				// When an exception happens before the query runs, rs or stmt is still null; the
				// NullPointerException is caught here and only logged.
				try { rs.close(); } catch (Exception exception){ System.err.println("Erro no fechamento do ResultSet em " + this.getClass());}
				try { stmt.close(); } catch (Exception exception) { System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass()); }
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ItemVenda> agrupaAsList(LocalDate dataInicial, 
			LocalDate dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String 
				dataInicialString = sdf.format(GeneralUtils.localDateToDate(dataInicial)),
				dataFinalString = sdf.format(GeneralUtils.localDateToDate(dataFinal));
			
			String
				sql = "SELECT item.* FROM (";
			
			// Builds the same union query as agrupaAsMap; a change to the SQL must be made in both
			// methods.
			int tamanho = schemas.length;
			for (int i = 0; i < tamanho; i++) {
				if (i == tamanho - 1) {
					sql += "(SELECT codigo, descricao, sum(cast(replace(replace(qtd , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS qtdTotal, sum(cast(replace(replace(valortotal , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS valorTotal, sum(custo) AS custoTotal FROM " 
						+ quoteSchema(schemas[i]) + ".zcupomitens WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString + 
						"' AND indCancel = 'N' GROUP BY codigo)";
				} else {
					sql += "(SELECT codigo, descricao, sum(cast(replace(replace(qtd , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS qtdTotal, sum(cast(replace(replace(valortotal , '.', ''), ',', '.') "
							+ "as decimal(12, 2))) AS valorTotal, sum(custo) AS custoTotal"
						+ " FROM " + quoteSchema(schemas[i]) + 
						".zcupomitens WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString + 
						"' AND indCancel = 'N' GROUP BY codigo)" + " UNION ALL";
				}
			}
			
			sql += ") AS item" + ";";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			
			List<ItemVenda> itens = new ArrayList<ItemVenda>();
			
			while (rs.next()) itens.add(criaItem(rs));
			
			// Agupa os itens da lista criada de acordo com seus códigos de barras
			return itens.stream().collect(Collectors.groupingBy(i -> i.getCodigoBarra()))
					// Entry set do <Map> de itens agrupados
					.entrySet().stream()
					// Condensando em uma lista distinta de objetos itens de venda
					.map(e -> e.getValue().stream().reduce((f1, f2) -> agrupaItem(f1, f2)))
					// Lida com a classe Optional extraindo seu conteúdo
					.map(f -> f.get())
					// Transforma em lista os itens da venda
					.collect(Collectors.toList());	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
				try { rs.close(); } catch (Exception exception){ System.err.println("Erro no fechamento do ResultSet em " + this.getClass());}
				try { stmt.close(); } catch (Exception exception) { System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass()); }
		}
	}
	/**
	 * Método auxiliar para processos estruturados de tratamento da lista gerados a partir do banco.
	 * Soma os valores valores totais, custos totais e ajusta a quantidade.
	 * 
	 * @param i1 Objeto {@link ItemVenda} que representa o total de itens vendidos.
	 * @param i2 Objeto {@link ItemVenda} que será agrupado ao item geral.
	 * @return <code>ItemVenda</code>
	 */
	private ItemVenda agrupaItem(ItemVenda i1, ItemVenda i2) {
		// Changes and returns i1 in place, so the first ItemVenda of each group builds up the
		// totals.
		i1.setCustoTotal(i1.getCustoTotal() + i2.getCustoTotal());
		i1.setQtdTotal(i1.getQtdTotal() + i2.getQtdTotal());
		i1.setValorTotal(i1.getValorTotal() + i2.getValorTotal());
		return i1;
	}
	/**
	 * Método usado para criar os elementos da lista de agrupamento.
	 * 
	 * @param rs
	 * @return Objeto {@link ItemVenda} instanciado com os atributos escolhidos do resultado da query no banco de dados.
	 * @throws SQLException
	 */
	private ItemVenda criaItem(ResultSet rs) throws SQLException {
		ItemVenda itemVenda = new ItemVenda();
		itemVenda.setCodigoBarra(rs.getString("codigo"));
		itemVenda.setDescricao(rs.getString("descricao"));
		// SQL NULL sums, for example from a schema with no matching sales, come back from
		// getDouble as 0.0.
		itemVenda.setCustoTotal(rs.getDouble("custoTotal"));				
		itemVenda.setQtdTotal(rs.getDouble("qtdTotal"));
		itemVenda.setValorTotal(rs.getDouble("valorTotal"));
		return itemVenda;
	}
	/**
	 * Delimita o nome do schema como identificador MySQL.
	 * 
	 * @param schema nome do schema.
	 * @return nome do schema entre crases.
	 */
	private String quoteSchema(String schema) {
		// Backticks inside the name are doubled so the value stays a single MySQL identifier. A
		// null schema becomes the literal name `null`.
		return "`" + String.valueOf(schema).replace("`", "``") + "`";
	}
}
