/*
 * Builds a purchase report as JSON for a date range over a chosen set of stores, either for one
 * supplier named in the request or for every supplier with purchases in each store. The handler
 * reads the request options, opens one connection to the company's central database from the
 * session, and builds a store list with LojaUtils. It then calls the private helpers, which run
 * SQL on that shared connection and add purchases, distinct movement names and totals into one
 * JSON tree. Each step reads keys the one before it wrote, so the call order matters. It finally
 * copies store and supplier keys onto nested objects and writes the tree.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.FornecedorDaoAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/relatoriodecompras")
public class sRelatorioCompras extends HttpServlet {

	private static final long serialVersionUID = -4553668479130664858L;

	/**
	 * Overriding service means GET, POST and any other method reach this same handler. Any failure
	 * before the final write (no session, a bad date, malformed JSON, an SQL error) jumps to the
	 * catch, so no report is written, and the connection is closed in finally either way.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;

		try {
			// Lets browser scripts from any origin read this response.
			response.addHeader("Access-Control-Allow-Origin", "*");
			String dataString1 = request.getParameter("data1");
			String dataString2 = request.getParameter("data2");
			String fornecedorString = request.getParameter("fornecedor");
			// getSession() creates a session when none exists, but a new session has no
			// "sessionObject", so the null check below still fails.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			String movimentacaoSelecionada = request.getParameter("movimentacao");
			// Boolean.valueOf gives true only for "true" in any letter case; an absent or other
			// value gives false. The flag is only echoed back in the response.
			Boolean markup = Boolean.valueOf(request.getParameter("markup"));
			// Must be JSON array text of strings; it is copied into a list so the purchase queries
			// can test each row's tipo with contains, and a row whose tipo is absent is dropped.
			JSONArray tiposNotasJson = new JSONArray(request.getParameter("tiposNotas"));
			ArrayList<String> tiposNotas = new ArrayList<String>();
			for (int i = 0; i < tiposNotasJson.length(); i++) {
				tiposNotas.add(tiposNotasJson.getString(i));
			}

			// Checked after the parameters are parsed, so a malformed tiposNotas fails first; both
			// cases end in the catch with no output.
			if (sessionObject == null) {
				throw new Exception();
			}

			// Both bounds use day/month/year text and are later bound to an inclusive SQL between
			// on datarecto.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(dataString1);
			Date data2 = sdf.parse(dataString2);

			// JSON array of store numbers; stores appear in the output in this same order.
			JSONArray nLojas = new JSONArray(request.getParameter("nLojas"));

			// Every helper below shares this one connection, which points at the "central"
			// database of the session's company.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Same parsing as markup: only "true" selects the all-suppliers branch.
			boolean buscaPorTodosFornecedores = Boolean.valueOf(request.getParameter("checkTodosFornecedores"));

			response.setContentType("application/json");
			JSONObject retorno = new JSONObject();

			LojaUtils lojaUtils = new LojaUtils();

			// NAO SELECIONOU TODOS OS FORNECEDORES
			if (!buscaPorTodosFornecedores) {
				FornecedorDaoAntigo fornecDao = new FornecedorDaoAntigo();
				// A null code means the name did not resolve, which takes the achou=false branch
				// with no store data.
				Integer codFornec = fornecDao.buscaCodFornecedor(conMysql, fornecedorString);

				if (codFornec != null) {
					retorno.put("achou", true);
					retorno.put("fornecedor", fornecedorString);
					// Each store object gets an empty compras array here because buscarCompras
					// only appends to it.
					retorno.put("lojas", new JSONArray());

					// PRECISA DOS DADOS DAS LOJAS PARA TODOS OS CALCULOS
					for (int i = 0; i < nLojas.length(); i++) {
						JSONObject lojaJson = lojaUtils.buscarLojaJson(nLojas.getInt(i), sessionObject);
						lojaJson.put("compras", new JSONArray());
						retorno.getJSONArray("lojas").put(lojaJson);
					}

					// BUSCANDO AS COMPRAS DO FORNECEDOR EM CADA LOJA SELECIONADA
					for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
						JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
						// Fills the store's compras and also sets its "total", which the supplier
						// total below reads.
						buscarCompras(conMysql, lojaJson, codFornec, data1, data2, movimentacaoSelecionada, tiposNotas);
					}

					// BUSCANDO AS MOVIMCOES DISTINTAS DE CADA LOJA PARA O FORNECEDOR COM COMPRAS
					for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
						JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
						// Must run after all compras are loaded, since the distinct names come
						// from them; it replaces any existing movimentacoes array with names only.
						buscarMovimentacoesDistintas(lojaJson);
					}

					// CALCULANDO TOTAL DE CADA MOVIMENTACAO POR LOJA
					for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
						JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
						// Adds a total to each name just produced; it relies on the movimentacoes
						// array written by the previous loop.
						calcularTotalDeCadaMovimentacao(lojaJson);
					}

					// TOTALIZAR TODO O FORNECEDOR
					double total = 0.0;
					// Supplier grand total is the sum of store totals, e.g. stores with 100.0 and
					// 50.5 give 150.5.
					for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
						JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
						total += lojaJson.getDouble("total");
					}
					retorno.put("total", total);

					// BUSCANDO AS MOVIMENTACOES DISTINTAS DE TODAS AS LOJAS(COM NOTA OU NAO)
					List<String> movimentacoes = new ArrayList<String>();
					for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
						JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
						for (int j = 0; j < lojaJson.getJSONArray("movimentacoes").length(); j++) {
							JSONObject movimentacaoJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(j);
							movimentacoes.add(movimentacaoJson.getString("movimentacao"));
						}
					}
					// LinkedHashSet drops repeats but keeps first-seen order, e.g. A, B, A becomes
					// A, B.
					movimentacoes = new ArrayList<String>(new LinkedHashSet<String>(movimentacoes));
					JSONArray movimentacoesJson = new JSONArray();
					for (String m : movimentacoes) {
						JSONObject movimentacaoJson = new JSONObject();
						movimentacaoJson.put("movimentacao", m);
						movimentacoesJson.put(movimentacaoJson);
					}
					movimentacoes.clear();

					retorno.put("movimentacoes", movimentacoesJson);

					// CALCULANDO TOTAL POR MOVIMENTACAO EM TODAS AS LOJAS, COM COMPRAS OU NAO
					for (int i = 0; i < retorno.getJSONArray("movimentacoes").length(); i++) {
						JSONObject movimentacaoJson = retorno.getJSONArray("movimentacoes").getJSONObject(i);
						total = 0.0;
						for (int j = 0; j < retorno.getJSONArray("lojas").length(); j++) {
							JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(j);
							for (int k = 0; k < lojaJson.getJSONArray("movimentacoes").length(); k++) {
								JSONObject movAux = lojaJson.getJSONArray("movimentacoes").getJSONObject(k);
								if (movimentacaoJson.getString("movimentacao").equals(movAux.getString("movimentacao"))) {
									total += movAux.getDouble("total");
								}
							}
						}
						movimentacaoJson.put("total", total);
					}
				} else {
					retorno.put("achou", false);
					retorno.put("fornecedor", fornecedorString);
				}

				// When codFornec is null the "lojas" key was never put, so this loop is skipped
				// and only achou=false and the name are written.
				for (int i = 0; codFornec != null && i < retorno.getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
					// Copies identifying keys down to every nested movement, purchase and product
					// so each object carries them without its parents.
					lojaJson.put("codFornecedor", codFornec);

					for (int j = 0; j < lojaJson.getJSONArray("movimentacoes").length(); j++) {
						JSONObject movimentacaoJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(j);
						movimentacaoJson.put("nLoja", lojaJson.getInt("nLoja"));
						movimentacaoJson.put("codFornecedor", codFornec);
					}

					for (int j = 0; j < lojaJson.getJSONArray("compras").length(); j++) {
						JSONObject compraJson = lojaJson.getJSONArray("compras").getJSONObject(j);
						compraJson.put("nLoja", lojaJson.getInt("nLoja"));
						compraJson.put("codFornecedor", codFornec);

						for (int k = 0; k < compraJson.getJSONArray("produtos").length(); k++) {
							JSONObject produtoJson = compraJson.getJSONArray("produtos").getJSONObject(k);
							produtoJson.put("nLoja", lojaJson.getInt("nLoja"));
							produtoJson.put("nCompra", compraJson.getInt("nCompra"));
							produtoJson.put("nNota", compraJson.getInt("nNota"));
							produtoJson.put("codFornecedor", codFornec);
						}
					}
				}
			} else { // buscou por todos os fornecedores
				// All-suppliers branch: there is no name lookup and no achou flag, and each store
				// holds fornecedores instead of compras.
				retorno.put("lojas", new JSONArray());

				// PRECISA DOS DADOS DAS LOJAS PARA TODOS OS CALCULOS
				for (int i = 0; i < nLojas.length(); i++) {
					JSONObject lojaJson = lojaUtils.buscarLojaJson(nLojas.getInt(i), sessionObject);
					retorno.getJSONArray("lojas").put(lojaJson);
				}

				// PARA CADA LOJA, BUSCANDO OS FORNECEDORES POR NOTA
				for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
					lojaJson.put("fornecedores", new JSONArray());
					// Lists every supplier with a finalized purchase in the range for that store,
					// without the movimentacao or tipo filters, so a supplier can end up with
					// empty compras and a total of 0.0.
					buscarFornecedores(conMysql, data1, data2, lojaJson);
				}

				// PARA CADA LOJA, PARA CADA FORNECEDOR, BUSCANDO AS COMPRAS
				for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);

					double totalLoja = 0.0;

					for (int j = 0; j < lojaJson.getJSONArray("fornecedores").length(); j++) {
						JSONObject fornecedorJson = lojaJson.getJSONArray("fornecedores").getJSONObject(j);
						// The purchase query appends to this array, so it must exist before the
						// call.
						fornecedorJson.put("compras", new JSONArray());
						buscarComprasLojaFornecedor(conMysql, data1, data2, lojaJson, fornecedorJson, movimentacaoSelecionada, tiposNotas);
						// Reads the "total" that buscarComprasLojaFornecedor always sets, 0.0 when
						// nothing passed the filters.
						totalLoja += fornecedorJson.getDouble("total");
					}

					// Store total is the sum of its supplier totals, e.g. 30.0 plus 12.5 gives
					// 42.5.
					lojaJson.put("total", totalLoja);
				}

				// PARA CADA LOJA, PARA CADA FORNECEDOR, PARA CADA MOVIMENTACOES
				for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
					for (int j = 0; j < lojaJson.getJSONArray("fornecedores").length(); j++) {
						JSONObject fornecedorJson = lojaJson.getJSONArray("fornecedores").getJSONObject(j);
						// Supplier movement lists must be built before the store-level call on the
						// next line, which adds up their totals.
						setaTotaisMovimentacoesFornecedor(fornecedorJson);
					}
					setaTotaisMovimentacoesLoja(lojaJson);
				}

				// TOTAIS DE CADA MOVIMENTACOES EM CADA LOJA
				double totalGeral = 0.0;
				List<String> movimentacoes = new ArrayList<String>();
				for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
					// Grand total adds the store totals set in the earlier loop.
					totalGeral += lojaJson.getDouble("total");
					for (int j = 0; j < lojaJson.getJSONArray("movimentacoes").length(); j++) {
						JSONObject movimentacaoJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(j);
						movimentacoes.add(movimentacaoJson.getString("movimentacao"));
					}
					// Deduplicating on each pass gives the same result as once at the end:
					// distinct names in order of first appearance across stores.
					movimentacoes = new ArrayList<String>(new LinkedHashSet<String>(movimentacoes));
				}
				retorno.put("total", totalGeral);
				// Totals start at 0.0 and are replaced by the sums computed below.
				retorno.put("movimentacoes", new JSONArray());
				for (String movimentacao : movimentacoes) {
					JSONObject movimentacaoJson = new JSONObject();
					movimentacaoJson.put("movimentacao", movimentacao);
					movimentacaoJson.put("total", 0.0);
					retorno.getJSONArray("movimentacoes").put(movimentacaoJson);
				}
				movimentacoes.clear();

				double totalMovimentacao = 0.0;

				// For each distinct name, sums the matching store-level totals over all stores;
				// the accumulator is reset per name.
				for (int i = 0; i < retorno.getJSONArray("movimentacoes").length(); i++) {
					JSONObject movimentacaoJson = retorno.getJSONArray("movimentacoes").getJSONObject(i);
					totalMovimentacao = 0.0;
					for (int j = 0; j < retorno.getJSONArray("lojas").length(); j++) {
						JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(j);
						for (int k = 0; k < lojaJson.getJSONArray("movimentacoes").length(); k++) {
							JSONObject movAuxJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(k);
							if (movimentacaoJson.getString("movimentacao").equals(movAuxJson.getString("movimentacao"))) {
								totalMovimentacao += movAuxJson.getDouble("total");
							}
						}
					}
					movimentacaoJson.put("total", totalMovimentacao);
				}

				// Copies nLoja and codFornecedor onto every nested movement, supplier, purchase
				// and product object, matching what the single-supplier branch does.
				for (int i = 0; i < retorno.getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = retorno.getJSONArray("lojas").getJSONObject(i);
					for (int j = 0; j < lojaJson.getJSONArray("movimentacoes").length(); j++) {
						JSONObject movimentacaoJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(j);
						movimentacaoJson.put("nLoja", lojaJson.getInt("nLoja"));
					}
					for (int j = 0; j < lojaJson.getJSONArray("fornecedores").length(); j++) {
						JSONObject fornecedorJson = lojaJson.getJSONArray("fornecedores").getJSONObject(j);
						fornecedorJson.put("nLoja", lojaJson.getInt("nLoja"));
						for (int k = 0; k < fornecedorJson.getJSONArray("movimentacoes").length(); k++) {
							JSONObject movimentacaoJson = fornecedorJson.getJSONArray("movimentacoes").getJSONObject(k);
							movimentacaoJson.put("nLoja", lojaJson.getInt("nLoja"));
							movimentacaoJson.put("codFornecedor", fornecedorJson.getInt("codFornecedor"));
						}
						for (int k = 0; k < fornecedorJson.getJSONArray("compras").length(); k++) {
							JSONObject compraJson = fornecedorJson.getJSONArray("compras").getJSONObject(k);
							compraJson.put("nLoja", lojaJson.getInt("nLoja"));
							compraJson.put("codFornecedor", fornecedorJson.getInt("codFornecedor"));
							for (int l = 0; l < compraJson.getJSONArray("produtos").length(); l++) {
								JSONObject produtoJson = compraJson.getJSONArray("produtos").getJSONObject(l);
								produtoJson.put("nLoja", lojaJson.getInt("nLoja"));
								produtoJson.put("codFornecedor", fornecedorJson.getInt("codFornecedor"));
								produtoJson.put("nCompra", compraJson.getInt("nCompra"));
								produtoJson.put("nNota", compraJson.getInt("nNota"));
							}
						}
					}
				}
			}

			// Echoes the request options so the client has them alongside the data.
			retorno.put("markup", markup);
			retorno.put("movimentacao", movimentacaoSelecionada);
			retorno.put("tipos", tiposNotasJson);
			response.getWriter().write(retorno.toString());
		} catch (Exception ex) {
			// Only the stack trace is printed; the response gets no JSON body.
			ex.printStackTrace();
		} finally {
			try {
				// If the failure came before the connection was opened, conMysql is null and close
				// throws a NullPointerException, which this inner catch prints.
				conMysql.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Needs each supplier's movimentacoes already built by setaTotaisMovimentacoesFornecedor. It
	 * builds the store's distinct names across suppliers and sums the supplier totals, e.g.
	 * supplier A with X 10 and supplier B with X 5 and Y 2 give the store X 15 and Y 2. Any
	 * existing store movimentacoes array is replaced.
	 */
	private void setaTotaisMovimentacoesLoja(JSONObject lojaJson) throws JSONException {
		List<String> movimentacoes = new ArrayList<String>();
		for (int j = 0; j < lojaJson.getJSONArray("fornecedores").length(); j++) {
			JSONObject fornecedorJson = lojaJson.getJSONArray("fornecedores").getJSONObject(j);
			for (int k = 0; k < fornecedorJson.getJSONArray("movimentacoes").length(); k++) {
				JSONObject movimentacaoJson = fornecedorJson.getJSONArray("movimentacoes").getJSONObject(k);
				movimentacoes.add(movimentacaoJson.getString("movimentacao"));
			}
		}
		movimentacoes = new ArrayList<String>(new LinkedHashSet<String>(movimentacoes));
		lojaJson.put("movimentacoes", new JSONArray());
		for (String movimentacao : movimentacoes) {
			JSONObject movimentacaoJson = new JSONObject();
			movimentacaoJson.put("movimentacao", movimentacao);
			movimentacaoJson.put("total", 0.0);
			lojaJson.getJSONArray("movimentacoes").put(movimentacaoJson);
		}
		movimentacoes.clear();

		double total = 0.0;
		for (int j = 0; j < lojaJson.getJSONArray("movimentacoes").length(); j++) {
			JSONObject movimentacaoJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(j);
			// Reset for each name so one name's sum does not carry into the next.
			total = 0.0;
			for (int k = 0; k < lojaJson.getJSONArray("fornecedores").length(); k++) {
				JSONObject fornecedorJson = lojaJson.getJSONArray("fornecedores").getJSONObject(k);
				for (int l = 0; l < fornecedorJson.getJSONArray("movimentacoes").length(); l++) {
					JSONObject movAuxJson = fornecedorJson.getJSONArray("movimentacoes").getJSONObject(l);
					if (movimentacaoJson.getString("movimentacao").equals(movAuxJson.getString("movimentacao"))) {
						total += movAuxJson.getDouble("total");
					}
				}
			}
			movimentacaoJson.put("total", total);
		}
	}

	/**
	 * Groups one supplier's compras by movimentacao: it writes distinct names in first-seen order,
	 * then sums totalNota for each. It replaces any existing movimentacoes array, and a supplier
	 * with no compras gets an empty one.
	 */
	private void setaTotaisMovimentacoesFornecedor(JSONObject fornecedorJson) throws JSONException {
		List<String> movimentacoes = new ArrayList<String>();
		for (int k = 0; k < fornecedorJson.getJSONArray("compras").length(); k++) {
			JSONObject compraJson = fornecedorJson.getJSONArray("compras").getJSONObject(k);
			movimentacoes.add(compraJson.getString("movimentacao"));
		}
		movimentacoes = new ArrayList<String>(new LinkedHashSet<String>(movimentacoes));
		fornecedorJson.put("movimentacoes", new JSONArray());
		for (String movimentacao : movimentacoes) {
			JSONObject movimentacaoJson = new JSONObject();
			movimentacaoJson.put("movimentacao", movimentacao);
			movimentacaoJson.put("total", 0.0);
			fornecedorJson.getJSONArray("movimentacoes").put(movimentacaoJson);
		}
		movimentacoes.clear();

		double total = 0.0;
		for (int k = 0; k < fornecedorJson.getJSONArray("movimentacoes").length(); k++) {
			JSONObject movimentacaoJson = fornecedorJson.getJSONArray("movimentacoes").getJSONObject(k);
			total = 0.0;
			for (int l = 0; l < fornecedorJson.getJSONArray("compras").length(); l++) {
				JSONObject compraJson = fornecedorJson.getJSONArray("compras").getJSONObject(l);
				if (movimentacaoJson.getString("movimentacao").equals(compraJson.getString("movimentacao"))) {
					// totalNota is stored as text; org.json's getDouble converts a string value to
					// a number.
					total += compraJson.getDouble("totalNota");
				}
			}
			movimentacaoJson.put("total", total);
		}
	}

	/**
	 * Same query and filtering as buscarCompras, but the supplier code comes from fornecedorJson
	 * and the purchases and total go onto it. The compras array must already exist on
	 * fornecedorJson.
	 */
	private void buscarComprasLojaFornecedor(Connection conMysql, Date data1, Date data2, JSONObject lojaJson, JSONObject fornecedorJson,
			String movimentacaoSelecionada, ArrayList<String> tiposNotas) throws SQLException, JSONException {
		// Only rows with status 'F' count, and the date bounds are inclusive.
		String sqlMysql = "select ncompra, nnota, dataemissao, datarecto, nomefornec, movimentacao, totalnota, tipo FROM compras where datarecto between ? and ?"
				+ " and nLoja = ? and status = 'F' and codFornec = ?";

		PreparedStatement stmtMysql = null;
		// "TODAS" means no movement filter; parameter 5 is bound only when the extra clause is
		// added, so the placeholder count always matches.
		if (!movimentacaoSelecionada.equals("TODAS")) {
			// No wildcards are added around the value, so it matches the whole text unless the
			// client sends % or _ itself.
			sqlMysql += " and movimentacao like ?";
			sqlMysql += " order by dataemissao desc;";
			stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
			stmtMysql.setInt(3, lojaJson.getInt("nLoja"));
			stmtMysql.setInt(4, fornecedorJson.getInt("codFornecedor"));
			stmtMysql.setString(5, movimentacaoSelecionada);
		} else {
			sqlMysql += " order by dataemissao desc;";
			stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
			stmtMysql.setInt(3, lojaJson.getInt("nLoja"));
			stmtMysql.setInt(4, fornecedorJson.getInt("codFornecedor"));
		}

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		double total = 0.0;
		while (rsMysql.next()) {
			JSONObject compraJson = new JSONObject();
			compraJson.put("nCompra", rsMysql.getLong("ncompra"));
			compraJson.put("nNota", rsMysql.getLong("nnota"));
			compraJson.put("dataEmissao", sdf.format(rsMysql.getDate("dataemissao")));
			compraJson.put("dataRecto", sdf.format(rsMysql.getDate("datarecto")));
			compraJson.put("nomeFornecedor", rsMysql.getString("nomefornec"));
			compraJson.put("movimentacao", rsMysql.getString("movimentacao"));
			// Kept as the database's text, unparsed; the running total parses its own copy.
			compraJson.put("totalNota", rsMysql.getString("totalnota"));
			compraJson.put("tipo", rsMysql.getString("tipo"));

			// produtos
			compraJson.put("produtos", new JSONArray());

			// Filtering by tipo happens here rather than in SQL, so rows of other types are read
			// but neither listed nor counted.
			if (tiposNotas.contains(compraJson.getString("tipo"))) {
				fornecedorJson.getJSONArray("compras").put(compraJson);
				// Commas are stripped before parsing, e.g. "1,234.50" becomes 1234.50.
				total += Double.valueOf(rsMysql.getString("totalnota").replace(",", ""));
			}
		}
		// Written even when no row matched, leaving 0.0, because the caller reads it right away.
		fornecedorJson.put("total", total);
		rsMysql.close();
		stmtMysql.close();
	}

	/**
	 * Adds one object per distinct supplier code with purchases in the store and range. The name
	 * comes from the fornecedor table through a subquery, so a code with no match there gets a
	 * null name.
	 */
	private void buscarFornecedores(Connection conMysql, Date data1, Date data2, JSONObject lojaJson) throws SQLException, JSONException {
		// Sorting is by the name stored on the compras rows, not by the name the subquery looks
		// up.
		String sqlMysql = "select distinct c.CodFornec as codFornecedor, (select nome from fornecedor where codfornec = c.codfornec) as nome FROM compras c where datarecto between ? and ?"
				+ " and nLoja = ? and status = 'F' order by nomeFornec;";

		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
		stmtMysql.setInt(3, lojaJson.getInt("nLoja"));

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		while (rsMysql.next()) {
			JSONObject fornecedorJson = new JSONObject();
			fornecedorJson.put("codFornecedor", rsMysql.getInt("codFornecedor"));
			fornecedorJson.put("nome", rsMysql.getString("nome"));
			// org.json's put with a null value removes the key, so a missing name shows up here as
			// an absent key and gets the default text.
			if (!fornecedorJson.has("nome")) {
				fornecedorJson.put("nome", "N\u00e3o Cadastrado");
			}
			lojaJson.getJSONArray("fornecedores").put(fornecedorJson);
		}
		rsMysql.close();
		stmtMysql.close();
	}

	/**
	 * Needs the movimentacoes names from buscarMovimentacoesDistintas and the compras from
	 * buscarCompras, and sums totalNota over purchases with the same name. For example, X
	 * purchases of 10 and 5 give X a total of 15.0.
	 */
	private void calcularTotalDeCadaMovimentacao(JSONObject lojaJson) throws JSONException {
		for (int j = 0; j < lojaJson.getJSONArray("movimentacoes").length(); j++) {
			JSONObject movimentacaoJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(j);
			double total = 0.0;
			for (int k = 0; k < lojaJson.getJSONArray("compras").length(); k++) {
				JSONObject compraJson = lojaJson.getJSONArray("compras").getJSONObject(k);
				if (movimentacaoJson.getString("movimentacao").equals(compraJson.getString("movimentacao"))) {
					// Parses the stored text with Double.valueOf directly, without removing
					// commas.
					total += Double.valueOf(compraJson.getString("totalNota"));
				}
			}
			movimentacaoJson.put("total", total);
		}
	}

	/**
	 * Builds the store's distinct movement names from its compras, in first-seen order, with no
	 * totals; it replaces any existing array, and a store with no purchases gets an empty one.
	 */
	private void buscarMovimentacoesDistintas(JSONObject lojaJson) throws JSONException {
		List<String> movimentacoes = new ArrayList<String>();
		for (int j = 0; j < lojaJson.getJSONArray("compras").length(); j++) {
			JSONObject compraJson = lojaJson.getJSONArray("compras").getJSONObject(j);
			movimentacoes.add(compraJson.getString("movimentacao"));
		}
		movimentacoes = new ArrayList<String>(new LinkedHashSet<String>(movimentacoes));
		lojaJson.put("movimentacoes", new JSONArray());
		for (String m : movimentacoes) {
			JSONObject movimentacaoJson = new JSONObject();
			movimentacaoJson.put("movimentacao", m);
			lojaJson.getJSONArray("movimentacoes").put(movimentacaoJson);
		}
		movimentacoes.clear();
	}

	/**
	 * Loads one store's finalized purchases for a single supplier, appends those whose tipo is
	 * selected to the store's existing compras array, and sets the store total.
	 */
	private void buscarCompras(Connection conMysql, JSONObject lojaJson, Integer codFornec, Date data1, Date data2, String movimentacaoSelecionada,
			ArrayList<String> tiposNotas) throws SQLException, JSONException {
		String sqlMysql = "select ncompra, nnota, dataemissao, datarecto, nomefornec, movimentacao, totalnota, tipo FROM compras where datarecto between ? and ?"
				+ " and nLoja = ? and status = 'F' and codFornec = ?";

		PreparedStatement stmtMysql = null;
		// "TODAS" skips the movimentacao clause; otherwise the value is bound as parameter 5 for a
		// like match with no wildcards added.
		if (!movimentacaoSelecionada.equals("TODAS")) {
			sqlMysql += " and movimentacao like ?";
			sqlMysql += " order by dataemissao desc;";
			stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
			stmtMysql.setInt(3, lojaJson.getInt("nLoja"));
			stmtMysql.setInt(4, codFornec);
			stmtMysql.setString(5, movimentacaoSelecionada);
		} else {
			sqlMysql += " order by dataemissao desc;";
			stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
			stmtMysql.setInt(3, lojaJson.getInt("nLoja"));
			stmtMysql.setInt(4, codFornec);
		}

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		// Dates are returned as day/month/year text, the same format the request uses.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		double total = 0.0;
		while (rsMysql.next()) {
			JSONObject compraJson = new JSONObject();
			compraJson.put("nCompra", rsMysql.getLong("ncompra"));
			compraJson.put("nNota", rsMysql.getLong("nnota"));
			compraJson.put("dataEmissao", sdf.format(rsMysql.getDate("dataemissao")));
			compraJson.put("dataRecto", sdf.format(rsMysql.getDate("datarecto")));
			compraJson.put("nomeFornecedor", rsMysql.getString("nomefornec"));
			compraJson.put("movimentacao", rsMysql.getString("movimentacao"));
			compraJson.put("totalNota", rsMysql.getString("totalnota"));
			compraJson.put("tipo", rsMysql.getString("tipo"));

			// produtos
			compraJson.put("produtos", new JSONArray());

			// Rows of unselected types are built but neither appended nor counted, so the total
			// covers only listed purchases.
			if (tiposNotas.contains(compraJson.getString("tipo"))) {
				lojaJson.getJSONArray("compras").put(compraJson);
				total += Double.valueOf(rsMysql.getString("totalnota").replace(",", ""));
			}
		}
		// Always set, 0.0 when no row passed, because the caller sums store totals
		// unconditionally.
		lojaJson.put("total", total);
		rsMysql.close();
		stmtMysql.close();
	}
}
