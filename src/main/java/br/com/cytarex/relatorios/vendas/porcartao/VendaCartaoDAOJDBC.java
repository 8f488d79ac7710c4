/*
 * Runs card-sale queries and payment-flag updates against a store's sales table through one JDBC
 * connection supplied by the constructor. Both listing methods build the same joined SELECT,
 * choose the date expression from the filter mode, bind the store number and a date range, and
 * turn each row into a VendaCartao through criaCartao before filtering the list in memory. The two
 * update methods flip the pago flag on a set of sale ids and return how many rows changed. SQL and
 * parse failures are printed and rethrown as DAOException, and statements are closed in finally
 * blocks.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class VendaCartaoDAOJDBC implements VendaCartaoDAO {
	
	/**
	 * Used by every method but never closed here, so the caller owns the connection's lifetime.
	 */
	private Connection conDB;
	
	public VendaCartaoDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public List<VendaCartao> listaVendaCartao(Date dataInicial, Date dataFinal, int nLoja, String[] formasDePagamento, FILTRO_DATA filtroData) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String dataFiltro;
			// Picks the SQL expression compared with the date range; for DATA_VENCIMENTO a sale
			// with a 30-day term matches when its date plus 30 days falls in the range, and a
			// missing term counts as 0 days.
			switch(filtroData) {
				case DATA_VENDA: {
					dataFiltro = "vendas.data";
					break;
				}
				case DATA_VENCIMENTO: {
					dataFiltro = "DATE(DATE_ADD(vendas.data, INTERVAL IFNULL(cartao_loja.prazo_em_dias, 0) DAY))";
					break;
				}
				case DATA_MARCOU_PAGO: {
					dataFiltro = "DATE(vendas.data_marcou_pago)";
					break;
				}
				default: {
					dataFiltro = "";
					break;
				}
			}
			// The audit join lets a recorded correction replace the sale's payment form and type,
			// and the card catalog and store terms are then joined on those corrected values, so
			// fees and terms follow the corrected form.
			String sql = new StringBuilder("select vendas.nReg as nReg, ")
					.append("vendas.pago as pago, ")
					.append("vendas.id_usuario_marcou_pago as id_usuario_marcou_pago, ")
					.append("vendas.nome_usuario_marcou_pago as nome_usuario_marcou_pago, ")
					.append("vendas.data_marcou_pago as data_marcou_pago, ")
					.append("ifnull(auditoria.forma_pagamento_nova, vendas.cartao) as forma_pagamento, ")
					.append("vendas.nsu as nsu, ")
					.append("vendas.valor as valor, ")
					.append("vendas.data as data, ")
					.append("vendas.hora as hora, ")
					.append("cast(ifnull(auditoria.tipo_pagamento_novo, vendas.tipo1) as unsigned) as tipo_pagamento, ")
					.append("cart.nome as nome, ")
					.append("cart.nome_fantasia as nomeFantasia, ")
					.append("cartao_loja.prazo_em_dias as prazoDias, ")
					.append("cartao_loja.percentual_taxa as percentualTaxa ")
					.append("from vendas.relatoriofecl? vendas ")
					.append("left join vendas.auditoria_pagamento auditoria on vendas.nreg = auditoria.nreg_venda and auditoria.n_loja = ? ")
					.append("left join central.cartoes cart on ifnull(auditoria.forma_pagamento_nova, vendas.cartao) = cart.nome_fantasia and cart.tipo = cast(ifnull(auditoria.tipo_pagamento_novo, vendas.tipo1) as unsigned) ")
					.append("left join central.cartoes_lojas cartao_loja on cart.cod_cartao = cartao_loja.cod_cartao and cartao_loja.n_loja = ? ")
					.append("where ")
					.append(dataFiltro)
					.append(" between ? and ? and ")
					.append("vendas.IndCancel = 0 ")
					.append("and vendas.recarga=0;")
					.toString();
		    stmt = conDB.prepareStatement(sql);
		    // o número da loja completa o nome da tabela relatoriofecl?
		    stmt.setInt(1, nLoja);
		    stmt.setInt(2, nLoja);
		    stmt.setInt(3, nLoja);
			// Bounds are sent as day-level strings and BETWEEN is inclusive, so every sale on the
			// final day is included.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(4, sdf.format(dataInicial));
			stmt.setString(5, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			List<VendaCartao> cartoes = new ArrayList<VendaCartao>();
			// Switched after the bounds are bound, because criaCartao parses date and time joined
			// by a space with this same formatter.
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			while(rs.next()) {
				VendaCartao cartao = criaCartao(rs, sdf, nLoja);
				cartoes.add(cartao);
			}
			// Matching ignores case, so a request for "visa" keeps sales whose form is "VISA"; an
			// empty array removes every sale.
			List<String> formas = Arrays.asList(formasDePagamento).stream().map(String::toUpperCase).collect(Collectors.toList());
			cartoes.removeIf(c -> !formas.contains(c.getNomeFantasia().toUpperCase()));
			// Under the due-date mode, sales whose payment form is null are dropped after the form
			// filter.
			if(filtroData.equals(FILTRO_DATA.DATA_VENCIMENTO)) {
				cartoes.removeIf(c -> c.getNomeFantasia() == null);
			}
			return cartoes;
		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			// Each close has its own try so a failure closing the ResultSet still lets the
			// statement close, and close errors are only printed so they never hide the exception
			// from the try block.
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}
	
	@Override
	public List<VendaCartao> listaVendaCartao(Date dataInicial, Date dataFinal, int nLoja, FILTRO_DATA filtroData) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String dataFiltro;
			switch(filtroData) {
				case DATA_VENDA: {
					dataFiltro = "vendas.data";
					break;
				}
				case DATA_VENCIMENTO: {
					dataFiltro = "DATE(DATE_ADD(vendas.data, INTERVAL IFNULL(cartao_loja.prazo_em_dias, 0) DAY))";
					break;
				}
				case DATA_MARCOU_PAGO: {
					dataFiltro = "DATE(vendas.data_marcou_pago)";
					break;
				}
				default: {
					dataFiltro = "";
					break;
				}
			}
			String sql = new StringBuilder("select vendas.nReg as nReg, ")
					.append("vendas.pago as pago, ")
					.append("vendas.id_usuario_marcou_pago as id_usuario_marcou_pago, ")
					.append("vendas.nome_usuario_marcou_pago as nome_usuario_marcou_pago, ")
					.append("vendas.data_marcou_pago as data_marcou_pago, ")
					.append("ifnull(auditoria.forma_pagamento_nova, vendas.cartao) as forma_pagamento, ")
					.append("vendas.nsu as nsu, ")
					.append("vendas.valor as valor, ")
					.append("vendas.data as data, ")
					.append("vendas.hora as hora, ")
					.append("cast(ifnull(auditoria.tipo_pagamento_novo, vendas.tipo1) as unsigned) as tipo_pagamento, ")
					.append("cart.nome as nome, ")
					.append("cart.nome_fantasia as nomeFantasia, ")
					.append("cartao_loja.prazo_em_dias as prazoDias, ")
					.append("cartao_loja.percentual_taxa as percentualTaxa ")
					.append("from vendas.relatoriofecl? vendas ")
					.append("left join vendas.auditoria_pagamento auditoria on vendas.nreg = auditoria.nreg_venda and auditoria.n_loja = ? ")
					.append("left join central.cartoes cart on ifnull(auditoria.forma_pagamento_nova, vendas.cartao) = cart.nome_fantasia and cart.tipo = cast(ifnull(auditoria.tipo_pagamento_novo, vendas.tipo1) as unsigned) ")
					.append("left join central.cartoes_lojas cartao_loja on cart.cod_cartao = cartao_loja.cod_cartao and cartao_loja.n_loja = ? ")
					.append("where ")
					.append(dataFiltro)
					.append(" between ? and ? and ")
					.append("vendas.IndCancel = 0 and vendas.cartao != 'DINHEIRO' ")
					.append("and vendas.recarga=0;")
					.toString();
		    stmt = conDB.prepareStatement(sql);
		    stmt.setInt(1, nLoja);
		    stmt.setInt(2, nLoja);
		    stmt.setInt(3, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(4, sdf.format(dataInicial));
			stmt.setString(5, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			List<VendaCartao> cartoes = new ArrayList<VendaCartao>();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			while(rs.next()) {
				VendaCartao cartao = criaCartao(rs, sdf, nLoja);
				cartoes.add(cartao);
			}
			// As in the other overload, the due-date mode drops rows whose payment form is null.
			if(filtroData.equals(FILTRO_DATA.DATA_VENCIMENTO)) {
				cartoes.removeIf(c -> c.getNomeFantasia() == null);
			}
			return cartoes;
		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}

	/**
	 * Maps one row; the formatter must already hold the date-time pattern, since both the sale
	 * timestamp and data_marcou_pago are parsed with it.
	 */
	private VendaCartao criaCartao(ResultSet rs, SimpleDateFormat sdf, int nLoja) throws SQLException, ParseException {
		VendaCartao cartao = new VendaCartao();
		cartao.setnReg(rs.getInt("nReg"));
		// Prefers the catalog card name and falls back to the raw payment form when the catalog
		// join found no card.
		cartao.setCartao(rs.getString("nome") != null ? rs.getString("nome") : rs.getString("forma_pagamento"));
		// String.valueOf turns a null date into the text "null", so such a row fails to parse and
		// the whole listing ends in DAOException.
		cartao.setDataVenda(sdf.parse(new StringBuilder(String.valueOf(rs.getString("data"))).append(" ").append(rs.getString("hora")).toString()));
		cartao.setNsu(rs.getString("nsu"));
		// getInt yields 0 for an SQL NULL, so sales without store terms report a 0-day term.
		cartao.setPrazoPagamento(rs.getInt("prazoDias"));
		// A missing fee becomes 0 instead of leaving the field unset.
		cartao.setTaxa(rs.getString("percentualTaxa") != null ? rs.getDouble("percentualTaxa") : 0);
		cartao.setValor(GeneralUtils.badStringToDouble(rs.getString("valor")));
		cartao.setPago(rs.getBoolean("pago"));
		cartao.setIdUsuarioMarcouPago(rs.getInt("id_usuario_marcou_pago"));
		cartao.setNomeUsuarioMarcouPago(rs.getString("nome_usuario_marcou_pago"));
		cartao.setDataMarcouPago(rs.getString("data_marcou_pago") != null ? sdf.parse(rs.getString("data_marcou_pago")) : null);
		// Holds the payment form, corrected by the audit when one exists, not the catalog's
		// nome_fantasia; the listings filter on this value.
		cartao.setNomeFantasia(rs.getString("forma_pagamento"));
		// The SQL casts the type to unsigned, so the text read here is an integer string.
		cartao.setTipo(Integer.valueOf(rs.getString("tipo_pagamento")));
		cartao.setnLoja(nLoja);
		return cartao;
	}

	@Override
	public int cancelaPagamento(int[] nRegsVendas, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// The ids are written into the IN clause text, so the store number in the table name
			// is the only bound parameter.
			String sql = new StringBuilder("UPDATE relatoriofecl? SET pago = false WHERE nReg IN (")
					.append(GeneralUtils.separaPorVirgulas(nRegsVendas))
					.append(") AND pago = true;")
					.toString();
			stmt = conDB.prepareStatement(sql);
			// Index 1 is the placeholder inside the table name.
			stmt.setInt(1, nLoja);
			return stmt.executeUpdate();
		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}

	@Override
	public int marcaComoPago(int[] nRegsVendas, Integer idUsuario, String nomeUsuario, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// The mark time comes from the database clock through now(), not from the application.
			String sql = new StringBuilder("UPDATE relatoriofecl? SET pago = true, id_usuario_marcou_pago = ?, nome_usuario_marcou_pago = ?, data_marcou_pago = now() WHERE nReg IN (")
					.append(GeneralUtils.separaPorVirgulas(nRegsVendas))
					.append(") AND pago = false;")
					.toString();
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			// Parameters 2 and 3 follow the table-name placeholder in text order, matching the two
			// SET columns.
			stmt.setInt(2, idUsuario);
			stmt.setString(3, nomeUsuario);
			return stmt.executeUpdate();
		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}

}
