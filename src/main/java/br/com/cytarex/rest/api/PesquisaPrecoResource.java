/*
 * Exposes five POST endpoints under /pesquisa. A client uses them to log an operator in, to fetch
 * surveys, operators and competitors, and to upload the prices it collected. Every endpoint
 * follows the same path. It checks the static disponivel switch, compares the posted hash with the
 * static hash field, and calls a business-rule class with login and senha. It then turns the
 * result into JSON wrapped by JsonUtils.getJsonSuccess. An RNException becomes a
 * JsonUtils.getJsonError reply carrying its message, a JSONException is rethrown as a bare
 * RuntimeException, and any other exception becomes the generic "Ocorreu uma falha!" error.
 */
package br.com.cytarex.rest.api;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.PesquisaItemConcorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.mobile.EnviarPrecosRN;
import br.com.cytarex.rn.mobile.LogarOperadorRN;
import br.com.cytarex.rn.mobile.SincronizaConcorrentesRN;
import br.com.cytarex.rn.mobile.SincronizaPesquisasRN;
import br.com.cytarex.rn.mobile.SincronizarLoginOperadorOfflineRN;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.LOG;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/pesquisa")
public class PesquisaPrecoResource {

    /**
     * Shared value that each endpoint requires as its hash form parameter; because each method's
     * parameter is also named hash, the checks must qualify this one as
     * PesquisaPrecoResource.hash, since an unqualified hash.equals(hash) would compare the
     * parameter with itself.
     */
    private static String hash = "YOUR_API_HASH";

    /**
     * Answers with the operator returned by LogarOperadorRN.loga, serialized under the key
     * operador; unlike the other endpoints it opens a system database connection so that an
     * RNException can be passed to ExceptionUtils.trataRNException together with it.
     */
    @POST
    @Path("login")
    @Produces("text/plain; charset=ISO-8859-15")
    public String login(@FormParam("hash") String hash, @FormParam("login") String login, @FormParam("senha") String senha) {
        System.out.println("Iniciando processo do servico REST login em " + this.getClass());

        Connection conServerDBLogs = null;
        try {
            try {
                // Opened before the availability and hash checks, so those refusals, which are
                // RNExceptions, also reach trataRNException with a connection.
                conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

                // With disponivel false every endpoint refuses before any business-rule call, and
                // the client receives rne.getMessage() as the error text.
                if (!disponivel) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "API rest desativada!", LOG.SISTEMA);
                }

                // A missing hash form parameter arrives as null, and equals(null) is false, so it
                // is refused just like a wrong value.
                if (!PesquisaPrecoResource.hash.equals(hash)) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Hash " + hash + " é inválido para realização de login!", LOG.SISTEMA);
                }

                LogarOperadorRN logarOperadorRN = new LogarOperadorRN();
                JSONObject dadosJson = new JSONObject();
                dadosJson.put("operador", logarOperadorRN.loga(login, senha).toJson());
                return JsonUtils.getJsonSuccess(dadosJson).toString();
            } catch (RNException rne) {
                // Only this endpoint hands the RNException to trataRNException with the log
                // connection; the other endpoints just print the stack trace.
                ExceptionUtils.trataRNException(rne, conServerDBLogs, null);
                return JsonUtils.getJsonError(rne.getMessage()).toString();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("ERROR NOT HANDLED!");
            try {
                return JsonUtils.getJsonError("Ocorreu uma falha!").toString();
            } catch (JSONException je) {
                throw new RuntimeException();
            }
        } finally {
            // Runs on every outcome; if getDBConnection threw, conServerDBLogs is still null, and
            // the exception from close is caught below, leaving only the stderr line.
            try {
                conServerDBLogs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }
            System.out.println("Finalizando processo do servico REST login em " + this.getClass());
        }
    }

    /**
     * Served at the path sincronizaPesquisas despite the method name; returns the surveys from
     * SincronizaPesquisasRN.sincroniza under the key pesquisas, passing each
     * PesquisaAndroid.toJson a dd/MM/yyyy formatter.
     */
    @POST
    @Path("sincronizaPesquisas")
    @Produces("text/plain; charset=ISO-8859-15")
    public String enviaPesquisas(@FormParam("hash") String hash, @FormParam("login") String login, @FormParam("senha") String senha) {
        System.out.println("Iniciando processo do servico REST sincronizaPesquisas em " + this.getClass());
        try {
            try {
                if (!disponivel) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "API rest desativada!", LOG.SISTEMA);
                }

                if (!PesquisaPrecoResource.hash.equals(hash)) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Hash " + hash + " é inválido para realização de login!", LOG.SISTEMA);
                }

                SincronizaPesquisasRN sincronizaPesquisasRN = new SincronizaPesquisasRN();
                ArrayList<PesquisaAndroid> pesquisas = sincronizaPesquisasRN.sincroniza(login, senha);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                JSONArray pesquisasJson = new JSONArray();

                for (PesquisaAndroid pesquisaAndroid : pesquisas) {
                    JSONObject pesquisaAndroidJson = pesquisaAndroid.toJson(sdf);
                    // Renames operadores to pesquisaOperadores, and below concorrentes to
                    // pesquisaConcorrentes, by storing the array under the new key before removing
                    // the old one; a survey whose JSON lacks either key makes getJSONArray throw
                    // JSONException, which aborts the whole request.
                    pesquisaAndroidJson.put("pesquisaOperadores", pesquisaAndroidJson.getJSONArray("operadores"));
                    pesquisaAndroidJson.remove("operadores");

                    pesquisaAndroidJson.put("pesquisaConcorrentes", pesquisaAndroidJson.getJSONArray("concorrentes"));
                    pesquisaAndroidJson.remove("concorrentes");

                    pesquisasJson.put(pesquisaAndroidJson);
                }
                JSONObject dadosJson = new JSONObject();
                dadosJson.put("pesquisas", pesquisasJson);

                return JsonUtils.getJsonSuccess(dadosJson).toString();

            } catch (RNException rne) {
                rne.printStackTrace();
                return JsonUtils.getJsonError(rne.getMessage()).toString();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("ERROR NOT HANDLED!");
            try {
                return JsonUtils.getJsonError("Ocorreu uma falha!").toString();
            } catch (JSONException je) {
                throw new RuntimeException();
            }
        } finally {
            System.out.println("Finalizando processo do servico REST sincronizaPesquisas em " + this.getClass());
        }
    }

    /**
     * Parses dados into one PesquisaRecebida per survey and hands the list to
     * EnviarPrecosRN.envia, answering with an empty data object on success.
     */
    @POST
    @Path("enviaPrecos")
    @Produces("text/plain; charset=ISO-8859-15")
    public String enviaPrecos(@FormParam("hash") String hash, @FormParam("login") String login, @FormParam("senha") String senha, @FormParam("dados") String dados) {
        System.out.println("Iniciando processo do servico REST enviaPrecos em " + this.getClass());
        try {
            try {
                if (!disponivel) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "API rest desativada!", LOG.SISTEMA);
                }

                if (!PesquisaPrecoResource.hash.equals(hash)) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Hash " + hash + " é inválido para realização de login!", LOG.SISTEMA);
                }

                // dados must be a JSON object with a pesquisas array; malformed text or any
                // missing required key below throws JSONException and so ends in a
                // RuntimeException rather than an error reply.
                JSONObject dadosJson = new JSONObject(dados);

                JSONArray pesquisasJson = dadosJson.getJSONArray("pesquisas");
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                ArrayList<PesquisaRecebida> pesquisasComPrecos = new ArrayList<>();

                int tamanhoArrayPesquisas = pesquisasJson.length();
                for (int i = 0; i < tamanhoArrayPesquisas; i++) {
                    JSONObject pesquisaJson = pesquisasJson.getJSONObject(i);

                    PesquisaRecebida pesquisaRecebida = new PesquisaRecebida();
                    pesquisaRecebida.setIdPesquisa(pesquisaJson.getInt("idPesquisa"));
                    pesquisaRecebida.setIdOperador(pesquisaJson.getInt("idOperador"));
                    // Each survey gets its own map from idPesquisaItem to price entries; it is
                    // attached to pesquisaRecebida before filling, so the puts below reach the
                    // stored object.
                    HashMap<Integer, ArrayList<PesquisaItemConcorrente>> precosDigitados = new HashMap<>();
                    pesquisaRecebida.setMapItensPrecos(precosDigitados);

                    JSONArray itensJson = pesquisaJson.getJSONArray("itens");
                    int tamanhoListaItens = itensJson.length();
                    for (int j = 0; j < tamanhoListaItens; j++) {
                        JSONObject itemJson = itensJson.getJSONObject(j);
                        JSONArray precosJson = itemJson.getJSONArray("precos");
                        int tamanhoListaPrecos = precosJson.length();
                        for (int k = 0; k < tamanhoListaPrecos; k++) {
                            JSONObject precoJson = precosJson.getJSONObject(k);

                            PesquisaItemConcorrente pesquisaItemConcorrente = new PesquisaItemConcorrente();
                            // idPesquisa comes from the enclosing survey and idPesquisaItens from
                            // the enclosing item, so every entry carries both ids even though a
                            // price object holds only idConcorrente, dataCriacao and preco.
                            pesquisaItemConcorrente.setIdPesquisa(pesquisaJson.getInt("idPesquisa"));
                            pesquisaItemConcorrente.setIdConcorrente(precoJson.getInt("idConcorrente"));
                            pesquisaItemConcorrente.setIdPesquisaItens(itemJson.getInt("idPesquisaItem"));
                            // dataCriacao must match dd/MM/yyyy HH:mm:ss; a ParseException is
                            // neither an RNException nor a JSONException, so it yields the generic
                            // "Ocorreu uma falha!" reply.
                            pesquisaItemConcorrente.setDataCriacao(sdf.parse(precoJson.getString("dataCriacao")));
                            pesquisaItemConcorrente.setPreco(precoJson.getDouble("preco"));
                            // Groups entries by item id: item 12 with prices from competitors 5
                            // and 8 yields {12: [entry5, entry8]}; if the same idPesquisaItem
                            // appears in two item objects of one survey, their prices are appended
                            // to the same list.
                            if (precosDigitados.get(itemJson.getInt("idPesquisaItem")) != null) {
                                precosDigitados.get(itemJson.getInt("idPesquisaItem")).add(pesquisaItemConcorrente);
                            }
                            else {
                                ArrayList<PesquisaItemConcorrente> lista = new ArrayList<>();
                                lista.add(pesquisaItemConcorrente);
                                precosDigitados.put(itemJson.getInt("idPesquisaItem"), lista);
                            }
                        }
                    }
                    pesquisasComPrecos.add(pesquisaRecebida);
                }
                EnviarPrecosRN enviarPrecosRN = new EnviarPrecosRN();
                // Called only after every survey has been parsed, so one bad entry anywhere
                // rejects the whole upload.
                enviarPrecosRN.envia(login, senha, pesquisasComPrecos);

                return JsonUtils.getJsonSuccess(new JSONObject()).toString();

            } catch (RNException rne) {
                rne.printStackTrace();
                return JsonUtils.getJsonError(rne.getMessage()).toString();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("ERROR NOT HANDLED!");
            try {
                return JsonUtils.getJsonError("Ocorreu uma falha!").toString();
            } catch (JSONException je) {
                throw new RuntimeException();
            }
        } finally {
            System.out.println("Finalizando processo do servico REST enviaPrecos em " + this.getClass());
        }
    }

    /**
     * Returns the operators from SincronizarLoginOperadorOfflineRN.sincroniza under the key
     * operadores, with idEmpresa removed from each serialized operator.
     */
    @POST
    @Path("sincronizaLogins")
    @Produces("text/plain; charset=ISO-8859-15")
    public String sincronizaLoginsOffline(@FormParam("hash") String hash, @FormParam("login") String login, @FormParam("senha") String senha) {
        try {
            try {
                System.out.println("Iniciando processo do servico REST sincronizaLogins em " + this.getClass());
                if (!disponivel) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "API rest desativada!", LOG.SISTEMA);
                }

                if (!PesquisaPrecoResource.hash.equals(hash)) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Hash " + hash + " é inválido para realização de sincronização de logins!", LOG.SISTEMA);
                }

                SincronizarLoginOperadorOfflineRN sincronizarLoginOperadorOfflineRN = new SincronizarLoginOperadorOfflineRN();
                ArrayList<Operador> operadores = sincronizarLoginOperadorOfflineRN.sincroniza(login, senha);
                JSONArray operadoresJson = new JSONArray();
                for (Operador operador : operadores) {
                    operadoresJson.put(operador.toJson());
                }

                // A second pass strips idEmpresa after all operators are serialized;
                // JSONObject.remove on an absent key does nothing.
                for (int i = 0; i < operadoresJson.length(); i++) {
                    operadoresJson.getJSONObject(i).remove("idEmpresa");
                }

                JSONObject dadosJson = new JSONObject();
                dadosJson.put("operadores", operadoresJson);
                return JsonUtils.getJsonSuccess(dadosJson).toString();
            } catch (RNException rne) {
                rne.printStackTrace();
                return JsonUtils.getJsonError(rne.getMessage()).toString();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("ERROR NOT HANDLED!");
            try {
                return JsonUtils.getJsonError("Ocorreu uma falha!").toString();
            } catch (JSONException je) {
                throw new RuntimeException();
            }
        } finally {
            System.out.println("Finalizando processo do servico REST sincronizaLogins em " + this.getClass());
        }
    }

    /**
     * Follows the same flow for competitors: each Concorrente.toJson result has idEmpresa removed
     * before it is added under the key concorrentes.
     */
    @POST
    @Path("sincronizaConcorrentes")
    @Produces("text/plain; charset=ISO-8859-15")
    public String sincronizaConcorrentes(@FormParam("hash") String hash, @FormParam("login") String login, @FormParam("senha") String senha) {
        try {
            try {
                System.out.println("Iniciando processo do servico REST sincronizaConcorrentes em " + this.getClass());
                if (!disponivel) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "API rest desativada!", LOG.SISTEMA);
                }

                if (!PesquisaPrecoResource.hash.equals(hash)) {
                    throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Hash " + hash + " é inválido para realização de sincronização de logins!", LOG.SISTEMA);
                }

                SincronizaConcorrentesRN sincronizaConcorrentesRN = new SincronizaConcorrentesRN();
                ArrayList<Concorrente> concorrentes = sincronizaConcorrentesRN.sincroniza(login, senha);
                JSONArray concorrentesJson = new JSONArray();
                for (Concorrente concorrente : concorrentes) {
                    JSONObject concorrenteJson = concorrente.toJson();
                    concorrenteJson.remove("idEmpresa");
                    concorrentesJson.put(concorrenteJson);
                }

                JSONObject dadosJson = new JSONObject();
                dadosJson.put("concorrentes", concorrentesJson);
                return JsonUtils.getJsonSuccess(dadosJson).toString();
            } catch (RNException rne) {
                rne.printStackTrace();
                return JsonUtils.getJsonError(rne.getMessage()).toString();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("ERROR NOT HANDLED!");
            try {
                return JsonUtils.getJsonError("Ocorreu uma falha!").toString();
            } catch (JSONException je) {
                throw new RuntimeException();
            }
        } finally {
            System.out.println("Finalizando processo do servico REST sincronizaConcorrentes em " + this.getClass());
        }
    }

    /**
     * A API rest está disponível? Default true.
     */
    private static boolean disponivel = true;
}
