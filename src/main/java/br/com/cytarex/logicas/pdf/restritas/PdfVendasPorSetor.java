/*
 * Turns a sales-by-sector report that comes back as JSON into a PDF. The Document overload reads
 * the session object and parses the "relatorio" parameter into a RelatorioVendasSetores. It then
 * reads "tipo" from the same JSON to choose one of three renderers. For SUBSETOR and SESSAO, the
 * private helpers first pull two integer codes out of the JSON. Business-rule errors keep their
 * message, log type and stack, while JSON, date and I/O errors become a generic failure.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.setores.PdfVendasPorSessaoApenasItensRN;
import br.com.cytarex.relatorios.vendas.setores.PdfVendasPorSetorGeralRN;
import br.com.cytarex.relatorios.vendas.setores.PdfVendasPorSetorSubGrupoRN;
import br.com.cytarex.relatorios.vendas.setores.RelatorioVendasSetores;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the sales-by-sector report as PDF, the twin of ExcelVendasPorSetor: the "tipo" field picks
 * the layout (every sector, one subsector or one section).
 */
public class PdfVendasPorSetor implements PdfWebLogic {

    /**
     * Empty, so this overload writes nothing.
     */
    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // This is set before any parsing, so the header is already on the response even if a
            // later step throws.
            response.setHeader("Content-Disposition", "inline; filename=\"VENDAS_POR_SETOR.pdf\"");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            JSONObject relatorioJson = new JSONObject(request.getParameter("relatorio"));
            RelatorioVendasSetores relatorio = new RelatorioVendasSetores(sdf, relatorioJson);
            // valueOf is case-sensitive and needs the exact constant name, such as "SUBSETOR".
            TIPO_EXPORTACAO tipo = TIPO_EXPORTACAO.valueOf(relatorioJson.getString("tipo"));
            switch (tipo) {
                case GERAL:
                    PdfVendasPorSetorGeralRN pdfVendasPorSetorGeralRN = new PdfVendasPorSetorGeralRN(sessionObject);
                    pdfVendasPorSetorGeralRN.geraPdf(relatorio, document);
                    break;
                case SUBSETOR:
                    // For {"subSetor":{"codGrupo":3,"codSubGrupo":12}} this yields [3, 12], so the
                    // renderer gets group 3 and subgroup 12.
                    int[] grupoESubGrupo = extraiGrupoESubGrupo(relatorioJson);
                    PdfVendasPorSetorSubGrupoRN pdfVendasPorSetorSubGrupoRN = new PdfVendasPorSetorSubGrupoRN(sessionObject);
                    pdfVendasPorSetorSubGrupoRN.geraPdf(grupoESubGrupo[0], grupoESubGrupo[1], relatorio, document);
                    break;
                case SESSAO:
                    // Here the codes sit at the top level: codSubGrupo 12 and codMarca 5 give [12,
                    // 5], passed on as subgroup and section.
                    int[] subGrupoESessao = extraiSubGrupoESessao(relatorioJson);
                    PdfVendasPorSessaoApenasItensRN pdfVendasPorSessaoApenasItensRN = new PdfVendasPorSessaoApenasItensRN(sessionObject);
                    pdfVendasPorSessaoApenasItensRN.gera(subGrupoESessao[0], subGrupoESessao[1], relatorio, document);
                    break;
                // Never reached while the enum keeps its three constants; a new constant would
                // land here, and this method would draw nothing on the document.
                default:
                    break;
            }
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException | ParseException | IOException exception) {
            exception.printStackTrace();
            // The caller sees the fixed message, and the full stack text goes along for logging.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }

    /**
     * {codSubGrupo, codMarca} from the top level of the JSON, as ExcelVendasPorSetor reads them.
     */
    private int[] extraiSubGrupoESessao(JSONObject relatorioJson) throws JSONException {
        // getInt throws JSONException when either key is missing or its value is not a number.
        return new int[]{relatorioJson.getInt("codSubGrupo"), relatorioJson.getInt("codMarca")};
    }

    /**
     * {codGrupo, codSubGrupo} from the nested "subSetor" object, as ExcelVendasPorSetor reads them.
     */
    private int[] extraiGrupoESubGrupo(JSONObject relatorioJson) throws JSONException {
        // Throws JSONException if "subSetor" is absent or is not an object, before either code is
        // read.
        JSONObject subSetorJson = relatorioJson.getJSONObject("subSetor");
        return new int[]{subSetorJson.getInt("codGrupo"), subSetorJson.getInt("codSubGrupo")};
    }

}
