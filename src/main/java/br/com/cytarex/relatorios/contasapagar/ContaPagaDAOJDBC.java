/*
 * Reads payable accounts for one branch within a date range, optionally narrowed by supplier code
 * and/or a substring of the notes, together with their settlement totals, bank data and supplier
 * data. Every public query builds the same SELECT from camposSQL and fromSQL plus its own WHERE
 * clause, binds the two dates as yyyy-MM-dd text, maps each row with criaContaPaga and then merges
 * rows sharing an nReg in agrupaContasPagas. All calls share the connection given to the
 * constructor and the formatter in sdf. SQL and date-parse failures are wrapped in DAOException,
 * after the finally block has tried to close the result set and statement.
 */
package br.com.cytarex.relatorios.contasapagar;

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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class ContaPagaDAOJDBC implements ContaPagaDAO
{
	/**
	 * Supplied by the caller and never closed here, so the caller owns its lifetime.
	 */
	private Connection conDB;
	/**
	 * Shared by every query on this instance, both to format the bound date parameters and, passed
	 * into criaContaPaga, to parse dataLancamento and dataVencto.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Used only for the settlement and clearing dates, which criaContaPaga extends with a midnight
	 * time before parsing.
	 */
	private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public ContaPagaDAOJDBC(final Connection conDB)
	{
		this.conDB = conDB;
	}

	/**
	 * criaContaPaga reads these columns back by their table-qualified labels (c., cb., cbt., cbc.,
	 * b., f.), so an alias renamed here or in fromSQL must also be renamed there.
	 */
	private final String camposSQL = "c.nReg, c.marca, c.codFornec, c.nDoc, c.Valor, c.acrescimo, c.desconto, c.historico, c.planoGrupo, c.planoSub, c.CompetenciaMes, c.CompetenciaAno, c.Filial, c.DataVencto, c.DataLancamento, c.obs, cbt.valorPago, cbt.dataPagto, cb.ValorPago, cb.dataPagto, cbc.Valor, cbc.nBanco, cbc.nAgencia, cbc.dataCompensado, cbc.nConta, b.NomeBanco, f.bairro, f.celular, f.cep, f.cidade, f.cnpj, f.codFornec, f.codMunicipio, f.complemento, f.contato, f.codDesativado, f.email, f.endereco, f.fax, f.fone, f.ie, f.nome, f.numero, f.tipo, f.uf, f.simples";
	// Cada tabela de baixas é somada por conta antes da junção, para que as baixas de uma tabela não multipliquem as de outra
	private final String fromSQL = " FROM contasapagar c LEFT JOIN central.fornecedor f ON c.codFornec = f.codfornec"
			+ " LEFT JOIN (SELECT nReg, SUM(ValorPago) AS ValorPago, MAX(dataPagto) AS dataPagto FROM contasapagarbaixa GROUP BY nReg) cb ON cb.nReg = c.nreg"
			+ " LEFT JOIN (SELECT nregcap, SUM(valorPago) AS valorPago, MAX(dataPagto) AS dataPagto FROM contasapagarbaixaterceiros GROUP BY nregcap) cbt ON cbt.nregcap = c.nreg"
			+ " LEFT JOIN (SELECT nReg, MAX(nBanco) AS nBanco, MAX(nAgencia) AS nAgencia, MAX(nConta) AS nConta, SUM(Valor) AS Valor, MAX(dataCompensado) AS dataCompensado"
			+ " FROM contasapagarbaixaconta GROUP BY nReg) cbc ON cbc.nReg = c.nreg LEFT JOIN banco b ON b.nBanco LIKE cbc.nBanco";

	// Junta as linhas de uma mesma conta (nReg) somando os valores das baixas
	private List<ContaPaga> agrupaContasPagas(List<ContaPaga> contas)
	{
		// Groups by nReg and folds each group into its first row. For example, two rows for nReg 7
		// with cb.valorPago 10.0 and 5.0 become one ContaPaga with 15.0. Each group has at least
		// one element, so get() always finds a value. The result follows the grouping map's order,
		// not the query's row order. Because cb, cbt and cbc are already one row per account,
		// repeated nReg rows can only come from the fornecedor or banco joins matching more than
		// one row.
		return contas.stream().collect(Collectors.groupingBy(c -> c.getnReg())).entrySet().stream().map(e -> e.getValue().stream()
				.reduce((c1, c2) -> {
					try
					{
						// Each sum sits in its own try so that a failure, such as unboxing a null
						// amount, skips only that sum and leaves c1's value as it was.
						c1.setValorBaixaContasAPagarBaixaTerceiros(c1.getValorBaixaContasAPagarBaixaTerceiros() + c2.getValorBaixaContasAPagarBaixaTerceiros());
					}
					catch (Exception ex)
					{
					}
					try
					{
						c1.setValorPagoContasAPagarBaixa(c1.getValorPagoContasAPagarBaixa() + c2.getValorPagoContasAPagarBaixa());
					}
					catch (Exception ex)
					{
					}
					try
					{
						c1.setValorPagoContasAPagarBaixaConta(c1.getValorPagoContasAPagarBaixaConta() + c2.getValorPagoContasAPagarBaixaConta());
					}
					catch (Exception ex)
					{
					}
					// Only the three paid amounts are combined. Dates, bank fields and the
					// supplier all stay as read from the first row of the group.
					return c1;
				}))
				.map(f -> f.get()).collect(Collectors.toList());
	}

	/**
	 * Filters by branch, launch date, supplier code and notes substring. Requiring f.codFornec to
	 * equal the code also drops accounts whose supplier did not match the LEFT JOIN.
	 */
	@Override
	public List<ContaPaga> listaPorFilialFornecedorEObservacaoQueContemComDataLanctoEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal, final int codFornecedor, final String termoObservacao) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL + " WHERE c.Filial = ? AND c.DataLancamento BETWEEN ? AND ? AND f.codFornec = ? AND c.obs LIKE ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			// Only the yyyy-MM-dd part of each Date is bound, so the time of day is dropped and
			// BETWEEN includes both end days.
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setInt(4, codFornecedor);
			// Wrapping in % makes the match a substring search, for example "abc" becomes "%abc%".
			// Any % or _ inside the term acts as a wildcard, and a null term becomes the literal
			// text "null".
			stmt.setString(5, "%" + termoObservacao + "%");
			rs = stmt.executeQuery();
			final ArrayList<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			// The merge runs only after every row has been read, because rows of the same account
			// need not be adjacent.
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			// ParseException can only come from criaContaPaga reading the launch or due date. A
			// null nLoja fails while being unboxed in setInt with an unchecked exception that is
			// not caught here.
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			// If prepareStatement or executeQuery failed, rs (and possibly stmt) is still null.
			// The close call then throws, and the catch only prints a message, so the original
			// DAOException still propagates.
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Same flow as the launch-date query above, but without the supplier filter, so accounts with
	 * no matching supplier are kept and get a null Fornecedor.
	 */
	@Override
	public List<ContaPaga> listaPorFilialEObservacaoQueContemComDataLanctoEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal, final String termoObservacao) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL + " WHERE c.Filial = ? AND c.DataLancamento BETWEEN ? AND ? AND c.obs LIKE ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setString(4, "%" + termoObservacao + "%");
			rs = stmt.executeQuery();
			final ArrayList<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Launch-date query restricted to one supplier code. Parameter order must match the
	 * placeholders: branch, start, end, supplier.
	 */
	@Override
	public List<ContaPaga> listaPorFilialEFornecedorComDataLanctoEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal, final int codFornecedor) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL + " WHERE c.Filial = ? AND c.DataLancamento BETWEEN ? AND ? AND f.codFornec = ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setInt(4, codFornecedor);
			rs = stmt.executeQuery();
			final ArrayList<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Widest launch-date query: only the branch and the inclusive launch-date range filter the
	 * rows.
	 */
	@Override
	public List<ContaPaga> listaPorFilialComDataLanctoEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL + " WHERE c.Filial = ? AND c.DataLancamento BETWEEN ? AND ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			final ArrayList<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Same as the launch-date notes query but filters on c.DataVencto, so the range applies to due
	 * dates.
	 */
	@Override
	public List<ContaPaga> listaPorFilialEObservacaoQueContemComDataVenctEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal, final String termoObservacao) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL + " WHERE c.Filial = ? AND c.DataVencto BETWEEN ? AND ? AND c.obs LIKE ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setString(4, "%" + termoObservacao + "%");
			rs = stmt.executeQuery();
			final ArrayList<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Due-date query restricted to one supplier code. Accounts without a matching supplier row are
	 * excluded by the equality on f.codFornec.
	 */
	@Override
	public List<ContaPaga> listaPorFilialEFornecedorComDataVenctEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal, final int codFornecedor) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL + " WHERE c.Filial = ? AND c.DataVencto BETWEEN ? AND ? AND f.codFornec = ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setInt(4, codFornecedor);
			rs = stmt.executeQuery();
			final ArrayList<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Due-date query combining the supplier code and the notes substring, binding five parameters
	 * in the order of the placeholders.
	 */
	@Override
	public List<ContaPaga> listaPorFilialFornecedorEObservacaoQueContemComDataVenctEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal, final int codFornecedor, final String termoObservacao) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL
				+ " WHERE c.Filial = ? AND c.DataVencto BETWEEN ? AND ? AND f.codFornec = ? AND c.obs LIKE ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setInt(4, codFornecedor);
			stmt.setString(5, "%" + termoObservacao + "%");
			rs = stmt.executeQuery();
			final ArrayList<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Widest due-date query: only the branch and the inclusive due-date range filter the rows.
	 */
	@Override
	public List<ContaPaga> listaPorFilialComDataVenctEntre(final Integer nLoja, final Date dataInicial, final Date dataFinal) throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + camposSQL + fromSQL + " WHERE c.Filial = ? AND c.DataVencto BETWEEN ? AND ?;";
		try
		{
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			final List<ContaPaga> contas = new ArrayList<>();
			while (rs.next())
			{ contas.add(criaContaPaga(rs, sdf)); }
			return agrupaContasPagas(contas);
		}
		catch (SQLException | ParseException exception)
		{
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally
		{
			try
			{ rs.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do ResultSet em ".concat(getClass().toString())); }
			try
			{ stmt.close(); }
			catch (Exception exception)
			{ System.err.println("Erro no fechamento do PreparedStatement em ".concat(getClass().toString())); }
		}
	}

	/**
	 * Maps the current row without advancing the cursor. The sdf parameter shadows the field, and
	 * every caller passes the field itself.
	 */
	private ContaPaga criaContaPaga(final ResultSet rs, final SimpleDateFormat sdf) throws SQLException, ParseException
	{
		final ContaPaga conta = new ContaPaga();
		conta.setnReg(rs.getInt("c.nReg"));
		conta.setnDoc(rs.getString("c.nDoc"));
		conta.setMarca(rs.getInt("c.marca"));
		conta.setCodFornec(rs.getInt("c.codFornec"));
		conta.setPlanoGrupo(rs.getInt("c.planoGrupo"));
		conta.setPlanoSub(rs.getInt("c.planoSub"));
		conta.setCompetenciaMes(rs.getInt("c.competenciaMes"));
		conta.setCompetenciaAno(rs.getInt("c.competenciaAno"));
		conta.setFilial(rs.getInt("c.filial"));
		// getDouble yields 0 for SQL NULL, so an account without third-party settlements gets 0
		// here rather than null, unlike cb.valorPago below.
		conta.setValorBaixaContasAPagarBaixaTerceiros(rs.getDouble("cbt.valorPago"));
		String dataString = rs.getString("cbt.dataPagto");
		// The text must be exactly yyyy-MM-dd for the appended midnight time to match the
		// formatter. Any other shape throws DateTimeParseException, which is unchecked and is not
		// wrapped in DAOException by the callers.
		conta.setDataPagamentoContasAPagarBaixaTerceiros(dataString != null ? LocalDateTime.parse(dataString + " 00:00:00", formatter) : null);
		dataString = rs.getString("cb.dataPagto");
		conta.setDataPagamentoContasAPagarBaixa(dataString != null ? LocalDateTime.parse(dataString + " 00:00:00", formatter) : null);
		// wasNull must be checked right after this getDouble so that "no cb row, or a NULL SUM"
		// stays distinguishable from a real zero.
		Double valorPagoContasAPagarBaixa = rs.getDouble("cb.valorPago");
		if (rs.wasNull())
			valorPagoContasAPagarBaixa = null;
		conta.setValorPagoContasAPagarBaixa(valorPagoContasAPagarBaixa);
		// The bank label is set only when the cb total is non-null, so it marks accounts settled
		// through contasapagarbaixa.
		conta.setBancoContasAPagarBaixa(conta.getValorPagoContasAPagarBaixa() == null ? null : "TESOURARIA");
		conta.setnBancoContasAPagarBaixaConta(rs.getString("cbc.nBanco"));
		conta.setnAgenciaContasAPagarBaixaConta(rs.getString("cbc.nAgencia"));
		conta.setnContaContasAPagarBaixaConta(rs.getString("cbc.nConta"));
		// As with cbt, a missing cbc row becomes 0 rather than null, which keeps the later summing
		// in agrupaContasPagas from hitting a null.
		conta.setValorPagoContasAPagarBaixaConta(rs.getDouble("cbc.valor"));
		conta.setNomeBancoContasAPagarBaixaContaBanco(rs.getString("b.nomeBanco"));
		// DateFormat.parse reads only the leading yyyy-MM-dd, so a trailing time in the column
		// text is ignored rather than rejected.
		conta.setDataLancamento(sdf.parse(rs.getString("c.dataLancamento")));
		conta.setDataVencimento(sdf.parse(rs.getString("c.dataVencto")));
		conta.setValor(rs.getDouble("c.valor"));
		conta.setAcrescimo(rs.getDouble("c.acrescimo"));
		conta.setDesconto(rs.getDouble("c.desconto"));
		conta.setHistorico(rs.getString("c.historico"));
		conta.setObs(rs.getString("c.obs"));
		final String dataCompensadoContasAPagarBaixaConta = rs.getString("cbc.dataCompensado");
		conta.setDataCompensadoContasAPagarBaixaConta(dataCompensadoContasAPagarBaixaConta != null ? LocalDateTime.parse(dataCompensadoContasAPagarBaixaConta + " 00:00:00", formatter) : null);
		final Integer codFornec = rs.getInt("f.codFornec");
		Fornecedor fornecedor = null;
		// A LEFT JOIN without a supplier match returns NULL here, and getInt turns that into 0.
		// wasNull then leaves fornecedor null instead of building one with code 0.
		if (!rs.wasNull())
		{
			fornecedor = new Fornecedor();
			fornecedor.setCodFornecedor(codFornec);
			fornecedor.setBairro(rs.getString("f.bairro"));
			fornecedor.setCelular(rs.getString("f.celular"));
			fornecedor.setCep(rs.getString("f.cep"));
			fornecedor.setCidade(rs.getString("f.cidade"));
			fornecedor.setCnpj(rs.getString("f.cnpj"));
			fornecedor.setCodMunicipio(rs.getString("f.codMunicipio"));
			fornecedor.setComplemento(rs.getString("f.complemento"));
			fornecedor.setContato(rs.getString("f.contato"));
			fornecedor.setDesativado(rs.getBoolean("f.codDesativado"));
			fornecedor.setEmail(rs.getString("f.email"));
			fornecedor.setEndereco(rs.getString("f.endereco"));
			fornecedor.setFax(rs.getString("f.fax"));
			fornecedor.setFone(rs.getString("f.fone"));
			fornecedor.setIe(rs.getString("f.ie"));
			fornecedor.setNome(rs.getString("f.nome"));
			fornecedor.setNumero(rs.getString("f.numero"));
			fornecedor.setTipo(rs.getInt("f.tipo"));
			fornecedor.setUf(rs.getString("f.uf"));
			fornecedor.setSimples(rs.getInt("f.simples"));
		}
		conta.setFornecedor(fornecedor);
		return conta;
	}
}
