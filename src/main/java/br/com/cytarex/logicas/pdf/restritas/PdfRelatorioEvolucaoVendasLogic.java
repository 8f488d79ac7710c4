/*
 * Builds the sales-evolution PDF from plain request parameters rather than from a ready-made JSON
 * report. The dates, store number, mostraTotalVendidoNfe flag and an optional barcode are parsed
 * here. RelatorioEvolucaoNasVendasRN then computes the report and PdfRelatorioEvolucaoVendasRN
 * draws it into the Document. Both business classes receive the session's SessionObject.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.evolucaovendas.PdfRelatorioEvolucaoVendasRN;
import br.com.cytarex.relatorios.evolucaovendas.RelatorioEvolucaoNasVendas;
import br.com.cytarex.relatorios.evolucaovendas.RelatorioEvolucaoNasVendasRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfRelatorioEvolucaoVendasLogic implements PdfWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try{
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            PdfRelatorioEvolucaoVendasRN pdfRelatorioEvolucaoVendasRN = new PdfRelatorioEvolucaoVendasRN(sessionObject);
            // Both dates use day/month/year with no time, so each parses to midnight in the
            // server's default time zone. Text that does not start with that layout raises
            // ParseException.
            Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
            Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
            // Integer.valueOf throws NumberFormatException when nLoja is missing or non-numeric,
            // and nothing below catches it. Boolean.valueOf on the next line yields false for
            // anything but a case-insensitive "true", including a missing flag.
            Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
            Boolean mostraTotalVendidoNfe = Boolean.valueOf(request.getParameter("mostraTotalVendidoNfe"));
            String codigoBarra = request.getParameter("codigoBarra");
            RelatorioEvolucaoNasVendasRN relatorioEvolucaoNasVendasRN;
            RelatorioEvolucaoNasVendas relatorio;

            relatorioEvolucaoNasVendasRN = new RelatorioEvolucaoNasVendasRN(sessionObject);

            // A null, empty or whitespace-only barcode selects the four-argument overload; for
            // example, "  " trims to "" and takes that branch. Any other barcode goes to the
            // five-argument overload unchanged, without trimming.
            if(codigoBarra != null && !codigoBarra.trim().isEmpty()){
                relatorio = relatorioEvolucaoNasVendasRN.gera(dataInicial, dataFinal, nLoja, mostraTotalVendidoNfe, codigoBarra);
            }else {
                relatorio = relatorioEvolucaoNasVendasRN.gera(dataInicial, dataFinal, nLoja, mostraTotalVendidoNfe);
            }

            pdfRelatorioEvolucaoVendasRN.geraPdf(relatorio, document);
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (ParseException exception){
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
