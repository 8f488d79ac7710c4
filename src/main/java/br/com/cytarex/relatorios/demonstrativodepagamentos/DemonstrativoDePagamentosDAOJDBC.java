/*
 * Builds the rows of a payment statement as Pagamento objects, reading payment records from tables
 * in the loja20045 schema. Each public method covers one kind of record: treasury remittances,
 * bank movements, third-party cheque settlements, checking-account settlements, cash settlements
 * and cleared cheques. Every method binds the date range as yyyy-MM-dd strings and the branch
 * number, maps each row, and tags it with an origin (TES, MOV or CAP). Supplier codes become names
 * through a map that the constructor loads once. SQLException and ParseException are wrapped in
 * DAOException, and the caller-supplied connection is never closed here.
 */
package br.com.cytarex.relatorios.demonstrativodepagamentos;

import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DemonstrativoDePagamentosDAOJDBC implements DemonstrativoDePagamentosDAO {
	/**
	 * Shared by every query method. It belongs to the caller, so this class only prepares
	 * statements on it.
	 */
	private Connection conDB;

	/**
	 * Keyed by supplier code and filled once in the constructor. A supplier added after
	 * construction is not seen by this instance and falls back to the placeholder names.
	 */
	private Map<Integer, Fornecedor> mapFornecedores;

	/**
	 * Any DAOException raised while loading the supplier map propagates out, so an instance never
	 * exists without the map.
	 */
	public DemonstrativoDePagamentosDAOJDBC(Connection con) throws DAOException {
		this.conDB = con;

		// mapeia todos os fornecedores
		FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(con);
		mapFornecedores = fornecedorDAO.mapeiaComCodFornecedor();
	}

	@Override
	public List<Pagamento> listaPagamentosTesousaria(Date dataInicial, Date dataFinal, int nLoja) throws DAOException {
		// BETWEEN includes both ends, so records dated on dataInicial and on dataFinal are both
		// returned.
		String sql = "SELECT data, historico, totaldinheiro, totalcheque, planogrupo, planosub FROM "
				+ "loja20045.remessabanco WHERE data BETWEEN ? AND ? AND filial = ?;";

		// Any failure is rethrown as DAOException, so a returned list is never null. It is empty
		// when no row matches.
		List<Pagamento> pagamentos = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conDB.prepareStatement(sql);
			// The same formatter binds the parameters and parses the returned dates. parse reads
			// only the leading yyyy-MM-dd, so text after the date in the column does not stop it.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);

			rs = stmt.executeQuery();
			pagamentos = new ArrayList<Pagamento>();

			while (rs.next()) {
				Pagamento pagamento = new Pagamento();

				pagamento.setDataPagamento(sdf.parse(rs.getString("data")));
				pagamento.setDataPrevisao(sdf.parse(rs.getString("data")));
				pagamento.setFornecedor("");
				pagamento.setOrgao("TES");
				pagamento.setHistorico(rs.getString("historico"));
				pagamento.setPlanoGrupo(rs.getInt("planogrupo"));
				pagamento.setPlanoSub(rs.getInt("planosub"));
				// JDBC column labels are case-insensitive, so totalDinheiro matches totaldinheiro.
				// getDouble returns 0 for SQL NULL, so a missing total adds nothing.
				pagamento.setRealizado(rs.getDouble("totalDinheiro") + rs.getDouble("totalCheque"));

				pagamentos.add(pagamento);
			}

		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			// The stack trace is stored as text inside the DAOException so the caller can log it.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception),
					null);
		} finally {
			// If prepareStatement failed, rs and stmt are still null. The resulting exceptions are
			// caught here and only a message is printed, so the original DAOException still
			// reaches the caller.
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

		return pagamentos;
	}

	@Override
	public List<Pagamento> listaPagamentosMovimentoBanco(Date dataInicial, Date dataFinal, int nLoja)
			throws DAOException {
		String sql = "SELECT dataoperacao, nreg, conciliado, historico, saldorazao, planogrupo, planosub FROM "
				+ "loja20045.movimentobancario WHERE dataoperacao BETWEEN ? AND ? AND filial = ? ORDER BY dataoperacao;";

		List<Pagamento> pagamentos = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conDB.prepareStatement(sql);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);

			rs = stmt.executeQuery();
			pagamentos = new ArrayList<Pagamento>();

			while (rs.next()) {
				Pagamento pagamento = new Pagamento();

				pagamento.setDataPagamento(sdf.parse(rs.getString("dataoperacao")));
				pagamento.setDataPrevisao(sdf.parse(rs.getString("dataoperacao")));
				pagamento.setFornecedor("");
				pagamento.setOrgao("MOV");
				pagamento.setHistorico(rs.getString("historico"));
				pagamento.setPlanoGrupo(rs.getInt("planogrupo"));
				pagamento.setPlanoSub(rs.getInt("planosub"));

				// Only a value of exactly 1 counts as reconciled. A NULL flag reads as 0 and gives
				// a realized value of zero.
				if (rs.getInt("conciliado") == 1) {
					pagamento.setRealizado(rs.getDouble("saldorazao"));
				} else {
					pagamento.setRealizado(0.00);
				}

				pagamentos.add(pagamento);
			}

		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception),
					null);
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

		return pagamentos;
	}

	@Override
	public List<Pagamento> listaPagamentosChequesTerceiros(Date dataInicial, Date dataFinal, int nLoja)
			throws DAOException {
		String sql = "SELECT b.codfornec as codfornec, a.valorpago as valorpago, a.datapagto as datapagto, "
				+ "b.datavencto as datavencto, b.historico as historico, b.planogrupo as planogrupo, b.planosub as planosub "
				+ "FROM loja20045.contasapagarbaixaTerceiros as a INNER JOIN loja20045.contasapagar as b "
				+ "ON a.nregcap = b.nreg WHERE a.datapagto BETWEEN ? AND ?" + " AND b.filial = ?;";

		List<Pagamento> pagamentos = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conDB.prepareStatement(sql);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);

			rs = stmt.executeQuery();
			pagamentos = new ArrayList<Pagamento>();

			while (rs.next()) {
				Pagamento pagamento = new Pagamento();

				pagamento.setDataPagamento(sdf.parse(rs.getString("datapagto")));
				pagamento.setDataPrevisao(sdf.parse(rs.getString("datavencto")));
				// A NULL codfornec reads as 0, so the lookup uses key 0 and normally falls back to
				// SEM CADASTRO.
				Fornecedor fornecedor = mapFornecedores.get(rs.getInt("codfornec"));
				if (fornecedor != null) {
					pagamento.setFornecedor(fornecedor.getNome());
				} else {
					pagamento.setFornecedor("SEM CADASTRO");
				}
				pagamento.setOrgao("CAP");
				pagamento.setHistorico(rs.getString("historico"));
				pagamento.setPlanoGrupo(rs.getInt("planogrupo"));
				pagamento.setPlanoSub(rs.getInt("planosub"));
				pagamento.setRealizado(rs.getDouble("valorpago"));

				pagamentos.add(pagamento);
			}

		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception),
					null);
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

		return pagamentos;
	}

	@Override
	public List<Pagamento> listaPagamentosContaCorrente(Date dataInicial, Date dataFinal, int nLoja)
			throws DAOException {
		String sql = "SELECT a.nreg as nreg, b.codfornec as codfornec, a.valor as valor, a.conciliado as conciliado,"
				+ " a.datacompensado as datacompensado, b.datavencto as datavencto, "
				+ "b.historico as historico, b.planogrupo as planogrupo, b.planosub as planosub "
				+ "FROM loja20045.contasapagarbaixaconta as a INNER JOIN "
				+ "loja20045.contasapagar as b ON a.nreg = b.nreg " + "WHERE a.datacompensado BETWEEN ? AND ?"
				+ " AND b.filial = ?;";

		List<Pagamento> pagamentos = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conDB.prepareStatement(sql);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);

			rs = stmt.executeQuery();
			pagamentos = new ArrayList<Pagamento>();

			while (rs.next()) {
				Pagamento pagamento = new Pagamento();

				pagamento.setDataPrevisao(sdf.parse(rs.getString("datavencto")));
				Fornecedor fornecedor = mapFornecedores.get((rs.getInt("codfornec")));
				if (fornecedor != null) {
					pagamento.setFornecedor(fornecedor.getNome());
				} else {
					pagamento.setFornecedor("DIVERSOS");
				}

				int conciliado = rs.getInt("conciliado");

				// Only 0 marks the settlement as open, and every other value counts as reconciled.
				// This is unlike listaPagamentosMovimentoBanco, which requires exactly 1. An open
				// row keeps its forecast but has no payment date and 0.0 realized.
				if (conciliado == 0) {
					pagamento.setRealizado(0.0);
					pagamento.setDataPagamento(null);
				} else {
					pagamento.setRealizado(rs.getDouble("valor"));
					pagamento.setDataPagamento(sdf.parse(rs.getString("datacompensado")));
				}

				pagamento.setHistorico(rs.getString("historico"));
				pagamento.setOrgao("CAP");
				pagamento.setPlanoGrupo(rs.getInt("planoGrupo"));
				pagamento.setPlanoSub(rs.getInt("planoSub"));

				pagamentos.add(pagamento);
			}

		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception),
					null);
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

		return pagamentos;
	}

	@Override
	public List<Pagamento> listaBaixasDinheiro(Date dataInicial, Date dataFinal, int nLoja) throws DAOException {
		String sql = "Select a.filial, a.nreg as nreg, a.historico as historico,"
				+ " a.valor as valor, a.codfornec as codfornec, " + " a.planogrupo as planogrupo, a.planosub as planosub,"
				+ " a.datavencto as datavencto, a.ncheque as ncheque," + " b.datapagto as datapagto,"
				+ " b.valorpago as valorpago, " + "b.nind AS nind " + "FROM  loja20045.contasapagar as a "
				+ "INNER JOIN loja20045.contasapagarbaixa as b " + "ON a.nreg = b.nreg "
				+ "WHERE b.datapagto between ? and ? " + "AND a.filial = ?;";

		List<Pagamento> pagamentos = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conDB.prepareStatement(sql);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);

			rs = stmt.executeQuery();
			pagamentos = new ArrayList<Pagamento>();

			while (rs.next()) {
				Pagamento pagamento = new Pagamento();

				pagamento.setDataPagamento(sdf.parse(rs.getString("datapagto")));
				pagamento.setDataPrevisao(sdf.parse(rs.getString("datavencto")));

				Fornecedor fornecedor = mapFornecedores.get(rs.getInt("codfornec"));
				if (fornecedor != null) {
					pagamento.setFornecedor(fornecedor.getNome());
				} else {
					pagamento.setFornecedor("DIVERSOS");
				}

				pagamento.setHistorico(rs.getString("historico"));
				pagamento.setOrgao("CAP");
				// Realized comes from the settlement's valorpago, not the payable's valor, so a
				// partial payment of 40.00 on a 100.00 bill shows 40.00.
				pagamento.setRealizado(rs.getDouble("valorPago"));
				pagamento.setPlanoGrupo(rs.getInt("planoGrupo"));
				pagamento.setPlanoSub(rs.getInt("planoSub"));

				pagamentos.add(pagamento);
			}

		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception),
					null);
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

		return pagamentos;
	}

	@Override
	public List<Pagamento> listaPagamentosChequesCompensados(Date dataInicial, Date dataFinal, int nLoja)
			throws DAOException {
		// The table column is spelled datacompesado, and the alias datacompensado is the label
		// read when setting the payment date.
		String sql = "SELECT c.nregoriginal as nregoriginal, c.datacompesado as datacompensado "
				+ "FROM loja20045.ContasApagarChequesCompesados c "
				+ "WHERE c.datacompesado BETWEEN ? AND ? AND nregoriginal > 0 AND c.filial = ?;";

		String sqlItens = "SELECT nfilho, valorpago FROM loja20045.contasapagarcheque WHERE npai = ?;";
		String sqlCAP = "SELECT datavencto, codfornec, historico, valor, planoGrupo, planoSub "
				+ "FROM loja20045.contasapagar WHERE nreg = ? AND filial = ?;";

		List<Pagamento> pagamentos = null;

		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		PreparedStatement stmt3 = null;

		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;

		try {
			stmt1 = conDB.prepareStatement(sql);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			stmt1.setString(1, sdf.format(dataInicial));
			stmt1.setString(2, sdf.format(dataFinal));
			stmt1.setInt(3, nLoja);

			rs1 = stmt1.executeQuery();
			// Prepared once and re-executed for each cleared cheque. In JDBC, executing a
			// statement again closes the ResultSet it returned before.
			stmt2 = conDB.prepareStatement(sqlItens);
			pagamentos = new ArrayList<Pagamento>();

			while (rs1.next()) {
				// The register number is read and bound as a double, and the item number is later
				// cast to int. A value of 1234.0 becomes 1234, and any fraction is dropped.
				stmt2.setDouble(1, rs1.getDouble("nregoriginal"));

				rs2 = stmt2.executeQuery();
				// Set as soon as any item row exists, whether or not that item has a matching
				// payable.
				boolean achouRegistros = false;

				while (rs2.next()) {
					achouRegistros = true;
					// A new statement is prepared for every item and closed once that item's
					// payables are read.
					stmt3 = conDB.prepareStatement(sqlCAP);
					stmt3.setInt(1, (int) rs2.getDouble("nfilho"));
					stmt3.setInt(2, nLoja);
					rs3 = stmt3.executeQuery();

					while (rs3.next()) {
						Pagamento pagamento = new Pagamento();

						// The forecast comes from the item's own payable, while the payment date
						// is shared by all items of the same cheque.
						pagamento.setDataPrevisao(sdf.parse(rs3.getString("datavencto")));
						pagamento.setDataPagamento(sdf.parse(rs1.getString("datacompensado")));
						pagamento.setOrgao("CAP");
						Fornecedor fornecedor = mapFornecedores.get((rs3.getInt("codfornec")));
						if (fornecedor != null) {
							pagamento.setFornecedor(fornecedor.getNome());
						} else {
							pagamento.setFornecedor("SEM CADASTRO");
						}
						pagamento.setHistorico(rs3.getString("historico"));
						pagamento.setRealizado(rs3.getDouble("valor"));
						pagamento.setPlanoGrupo(rs3.getInt("planoGrupo"));
						pagamento.setPlanoSub(rs3.getInt("planoSub"));

						pagamentos.add(pagamento);
					}

					rs3.close();
					stmt3.close();
				}

				// cheque sem itens: busca a conta original
				if (!achouRegistros) {
					// Runs only when the cheque has no items at all. A cheque whose items all lack
					// a payable in this branch adds no row and does not come here.
					stmt3 = conDB.prepareStatement(sqlCAP);
					// The cheque's own register is looked up in contasapagar, so a cheque paying a
					// single bill still yields one row.
					stmt3.setInt(1, (int) rs1.getDouble("nregoriginal"));
					stmt3.setInt(2, nLoja);
					rs3 = stmt3.executeQuery();

					while (rs3.next()) {
						Pagamento pagamento = new Pagamento();

						pagamento.setDataPrevisao(sdf.parse(rs3.getString("datavencto")));
						pagamento.setDataPagamento(sdf.parse(rs1.getString("datacompensado")));
						pagamento.setOrgao("CAP");
						Fornecedor fornecedor = mapFornecedores.get((rs3.getInt("codfornec")));
						if (fornecedor != null) {
							pagamento.setFornecedor(fornecedor.getNome());
						} else {
							pagamento.setFornecedor("SEM CADASTRO");
						}
						pagamento.setHistorico(rs3.getString("historico"));
						pagamento.setRealizado(rs3.getDouble("valor"));
						pagamento.setPlanoGrupo(rs3.getInt("planoGrupo"));
						pagamento.setPlanoSub(rs3.getInt("planoSub"));

						pagamentos.add(pagamento);
					}

					rs3.close();
					stmt3.close();
				}

				rs2.close();
			}

			stmt2.close();
		} catch (SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception),
					null);
		} finally {
			try {
				rs1.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt1.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}

		// Items and fallback payables are added in the order the queries return them. No ordering
		// is applied because none of these queries has ORDER BY.
		return pagamentos;
	}

}
