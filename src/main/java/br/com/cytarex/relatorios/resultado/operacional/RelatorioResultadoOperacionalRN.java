package br.com.cytarex.relatorios.resultado.operacional;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ContasAPagarDAO;
import br.com.cytarex.dao.ContasAPagarDAOJDBC;
import br.com.cytarex.dao.MapaResumoDAO;
import br.com.cytarex.dao.MapaResumoDAOJDBC;
import br.com.cytarex.dao.PlanoDeContasDAO;
import br.com.cytarex.dao.PlanoDeContasDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.ContasAPagar;
import br.com.cytarex.modelo.MapaResumo;
import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelatorioResultadoOperacionalRN {
    private SessionObject sessionObject;

    public RelatorioResultadoOperacionalRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Builds the monthly result report for one store: sales revenue, then each subtotal is the
     * previous subtotal minus the expense groups attached to it. Any failure is passed to
     * ExceptionUtils with the log connection and rethrown as RNException.
     */
    public RelatorioResultadoOperacional gera(Date periodo, Integer nLoja, TIPO_PLANO_DE_CONTAS tipoPlanoDeContas, TIPO_DESPESA tipoDespesa) throws RNException {
        Connection conDBUser = null, conServerDBLogs = null;

        try {
            // The log connection is opened first so that errors raised while opening the client
            // connection can still be handed to ExceptionUtils with it.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            // Runs after both connections are open, so a null argument still goes through the
            // finally block that closes them.
            validaDados(periodo, nLoja, tipoPlanoDeContas);

            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);

            if (loja == null) {
                throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, new StringBuilder("A loja ").append(nLoja).append(" selecionada para ")
                        .append(this.getClass()).append(" não existe!").toString(), LOG.USUARIO);
            }

            MapaResumoDAO mapaResumoDAO = new MapaResumoDAOJDBC(conDBUser);
            // Only the month and year of periodo are kept. The date range is rebuilt from the
            // "MMyyyy" text, so any day or time in periodo is ignored.
            SimpleDateFormat sdf = new SimpleDateFormat("MMyyyy");
            String periodoEmTexto = sdf.format(periodo);
            sdf.applyPattern("ddMMyyyy");
            Date dataInicial = sdf.parse(new StringBuilder("01").append(periodoEmTexto).toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(dataInicial);
            // Uses the calendar month length, so leap years are handled. For example, February
            // 2024 gives 29 and a final date of 29022024.
            int ultimoDiaDoMes = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Pads single-digit days with a zero so the string matches "ddMMyyyy". In practice
            // every month has at least 28 days, so this branch is only a guard.
            Date dataFinal = sdf.parse((ultimoDiaDoMes > 9 ? ultimoDiaDoMes : new StringBuilder().append("0").append(ultimoDiaDoMes)) + periodoEmTexto);
            ArrayList<MapaResumo> mapasResumos = mapaResumoDAO.listaPorLojaComDataEntre(nLoja, dataInicial, dataFinal);
            // Keeps only summaries whose conference status is 1. Unconferenced days add nothing to
            // revenue.
            mapasResumos.removeIf((m) -> !m.getStatusConferencia().equals(1));
            //Receita de Venda (+ Receita de Venda)
            Resultado receitaDeVendas = new Resultado();
            receitaDeVendas.setDescricao("(+) Receita de Vendas");
            receitaDeVendas.setTotalResultado(mapasResumos.stream().mapToDouble(MapaResumo::getVendaLiquida).sum());
            // The list is cleared once its total is taken, since the summaries are not used again.
            mapasResumos.clear();

            conDBUser.setCatalog("loja20045");
            PlanoDeContasDAO planoDeContasDAO = new PlanoDeContasDAOJDBC(conDBUser);
            // Plans are keyed by a (planoGrupo, planoSub) pair. SimpleEntry compares by key and
            // value, so a new entry built from a bill's fields finds the matching plan.
            LinkedHashMap<Map.Entry<Integer, Integer>, PlanoDeContas> planos = planoDeContasDAO.mapeiaComPlanoGrupoEPlanoSub();
            ContasAPagarDAO contasAPagarDAO = new ContasAPagarDAOJDBC(conDBUser);

            sdf.applyPattern("MM");
            // Month and year are read back from dataInicial as plain ints (for example 3 and 2024)
            // for the DAO queries by due month.
            int mes = Integer.valueOf(sdf.format(dataInicial));
            sdf.applyPattern("yyyy");
            int ano = Integer.valueOf(sdf.format(dataInicial));
            List<ContasAPagar> contas;

            tipoDespesa = TIPO_DESPESA.VENCE_NO_PERIODO;

            switch (tipoDespesa) {
                case VENCE_NO_PERIODO:
                    // CONTABILIZADOS and NAO_CONTABILIZADOS filter the bills. Any other plan type
                    // lists every bill of the store for the month.
                    switch (tipoPlanoDeContas) {
                        case CONTABILIZADOS:
                            contas = contasAPagarDAO.listaContabilizadosPorFilialMesEAnoVencimento(nLoja, mes, ano);
                            break;
                        case NAO_CONTABILIZADOS:
                            contas = contasAPagarDAO.listaNaoContabilizadosPorFilialMesEAnoVencimento(nLoja, mes, ano);
                            break;
                        default:
                            contas = contasAPagarDAO.listaPorFilialMesEAnoVencimento(nLoja, mes, ano);
                    }
                    break;
                case PAGA_NO_PERIODO:
                    contas = null;
                    switch (tipoPlanoDeContas) {
                        case CONTABILIZADOS:
                            break;
                        case NAO_CONTABILIZADOS:
                            break;
                    }
                    break;
                default:
                    throw new RNException("Tipo de contas inválido!", TIPO_LOG.ATIVIDADE, new StringBuilder("O tipo de contas selecionado para ")
                            .append(this.getClass()).append(" é inválido!").toString(), LOG.USUARIO);
            }

            //Custo de Aquisição (- Custo da Mercadoria Vendida)
            List<ContasAPagar> contasCustoAquisicao = contas.stream().filter(c -> c.getPlanoGrupo() == 4 && c.getPlanoSub() == 1).collect(Collectors.toList());
            // Group 4, sub 1 bills are moved out of the general list, so they count only as
            // acquisition cost and never again through their plan's resultado code.
            contas.removeIf(c -> c.getPlanoGrupo() == 4 && c.getPlanoSub() == 1);

            //Despesas
            Despesa imposto = new Despesa();
            imposto.setDescricao("(-) Imposto");
            Despesa custoAquisicao = new Despesa();
            custoAquisicao.setDescricao("(-) Custo de Aquisição");
            Despesa despVarVendas = new Despesa();
            despVarVendas.setDescricao("(-) Desp. Variáveis de Vendas");
            Despesa despAdministrativas = new Despesa();
            despAdministrativas.setDescricao("(-) Desp. Administrativas");
            Despesa despComerciais = new Despesa();
            despComerciais.setDescricao("(-) Desp. Comerciais");
            Despesa despMaquinas = new Despesa();
            despMaquinas.setDescricao("(-) Desp. Máquinas");
            Despesa despBancarias = new Despesa();
            despBancarias.setDescricao("(-) Desp. Bancárias");
            Despesa despFinanceiras = new Despesa();
            despFinanceiras.setDescricao("(-) Desp. Financeiras");
            Despesa ir = new Despesa();
            ir.setDescricao("(-) I. R.");

            // Every acquisition-cost bill goes to custoAquisicao whatever its plan's resultado
            // code.
            contasCustoAquisicao.forEach(c -> {
                PlanoDeContas plano1 = planos.get(new AbstractMap.SimpleEntry<>(c.getPlanoGrupo(), c.getPlanoSub()));
                custoAquisicao.adicionaContaDePlano(plano1, c);
            });

            for (ContasAPagar conta : contas) {
                PlanoDeContas plano = planos.get(new AbstractMap.SimpleEntry<>(conta.getPlanoGrupo(), conta.getPlanoSub()));

                // The plan's resultado code picks the expense line: 1 imposto, 2 variable sales, 3
                // administrative, 4 commercial, 5 machines, 6 bank, 7 financial, 8 income tax.
                // Bills with any other code are left out of the report.
                if (plano.getResultado().equals(1)) {
                    imposto.adicionaContaDePlano(plano, conta);
                    continue;
                }

                if (plano.getResultado().equals(2)) {
                    despVarVendas.adicionaContaDePlano(plano, conta);
                    continue;
                }

                if (plano.getResultado().equals(3)) {
                    despAdministrativas.adicionaContaDePlano(plano, conta);
                    continue;
                }

                if (plano.getResultado().equals(4)) {
                    despComerciais.adicionaContaDePlano(plano, conta);
                    continue;
                }

                if (plano.getResultado().equals(5)) {
                    despMaquinas.adicionaContaDePlano(plano, conta);
                    continue;
                }

                if (plano.getResultado().equals(6)) {
                    despBancarias.adicionaContaDePlano(plano, conta);
                    continue;
                }

                if (plano.getResultado().equals(7)) {
                    despFinanceiras.adicionaContaDePlano(plano, conta);
                    continue;
                }

                if (plano.getResultado().equals(8)) {
                    ir.adicionaContaDePlano(plano, conta);
                }
            }

            // Expenses are attached to the subtotal they are subtracted from, not to the subtotal
            // they produce. Revenue carries tax, acquisition cost and variable sales expenses.
            receitaDeVendas.adicionaDespesa(imposto);
            receitaDeVendas.adicionaDespesa(custoAquisicao);
            receitaDeVendas.adicionaDespesa(despVarVendas);

            //Margem de Contribuição (= receitaDeVendas - despesas (imposto - custo - desp. var.))
            Resultado margemContribuicao = new Resultado();
            margemContribuicao.setDescricao("(=) Margem de Contribuição");
            margemContribuicao.adicionaDespesa(despAdministrativas);
            margemContribuicao.adicionaDespesa(despComerciais);
            margemContribuicao.adicionaDespesa(despMaquinas);
            margemContribuicao.adicionaDespesa(despBancarias);
            // Example: revenue 10000 with its attached expenses totalling 6000 gives a margin of
            // 4000.
            margemContribuicao.setTotalResultado(receitaDeVendas.getTotalResultado() - receitaDeVendas.getTotalDespesa());

            //Resultado Operacional (= margemContribuicao - despesas (admin - comer - maq - banc))
            Resultado resultadoOperacional = new Resultado();
            resultadoOperacional.setDescricao("(=) Resultado Operacional (EBITDA)");
            resultadoOperacional.adicionaDespesa(despFinanceiras);
            // Operating result = margin minus administrative, commercial, machine and bank
            // expenses.
            resultadoOperacional.setTotalResultado(margemContribuicao.getTotalResultado() - margemContribuicao.getTotalDespesa());

            //Lucro AIR (= resultadoOperacional - desp. financeiras)
            Resultado lucroAir = new Resultado();
            lucroAir.setDescricao("(=) Lucro AIR (EBITDA)");
            lucroAir.adicionaDespesa(ir);
            // Lucro AIR = operating result minus financial expenses.
            lucroAir.setTotalResultado(resultadoOperacional.getTotalResultado() - resultadoOperacional.getTotalDespesa());

            //Lucro Final (= Lucro AIR - I.R.)
            Resultado lucroFinal = new Resultado();
            lucroFinal.setDescricao("(=) Lucro Final");
            // Final profit = Lucro AIR minus income tax. No expense is attached to it, so its
            // totalDespesa is 0.
            lucroFinal.setTotalResultado(lucroAir.getTotalResultado() - lucroAir.getTotalDespesa());

            // The order of this list is the display order of the report lines.
            ArrayList<Resultado> resultados = new ArrayList<>();
            resultados.add(receitaDeVendas);
            resultados.add(margemContribuicao);
            resultados.add(resultadoOperacional);
            resultados.add(lucroAir);
            resultados.add(lucroFinal);

            RelatorioResultadoOperacional relatorio = new RelatorioResultadoOperacional();
            relatorio.setPeriodo(periodo);
            relatorio.setLoja(loja);
            relatorio.setResultados(resultados);

            return relatorio;
        } catch (SQLException | ParseException exception) {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } catch (RNException rnException) {
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        } catch (Exception exception) {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally {
            try {
                // Each close has its own try, so a failure closing the client connection does not
                // stop the log connection from being closed.
                conDBUser.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
            }
            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
            }
        }
    }

    /**
     * Only checks for nulls. Whether the store exists is checked later, against the database.
     */
    private void validaDados(Date periodo, Integer nLoja, TIPO_PLANO_DE_CONTAS tipoPlanoDeContas) throws RNException {
        if (periodo == null) {
            throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, new StringBuilder("O períodos para ")
                    .append(this.getClass()).append(" está nulo!").toString(), LOG.USUARIO);
        }

        if (nLoja == null) {
            throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, new StringBuilder("O nLoja para ")
                    .append(this.getClass()).append(" está nulo!").toString(), LOG.USUARIO);
        }

        if (tipoPlanoDeContas == null) {
            throw new RNException("Tipo de contas inválido inválida!", TIPO_LOG.ATIVIDADE, new StringBuilder("O tipoPlanoDeContas para ")
                    .append(this.getClass()).append(" está nulo!").toString(), LOG.USUARIO);
        }
    }
}
