/*
 * Renders the items PDF of one coupon into an iText Document. The coupon is identified by a single
 * "relatorio" request parameter holding a JSON object, not by separate parameters. nLoja, coo,
 * necf and ccf are read from that object and passed to PdfItensRelatorioCuponsRN.geraPdf. The work
 * happens in the Document overload. Business errors keep their message and log type, and JSON
 * errors keep the parser's message.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.cupons.PdfItensRelatorioCuponsRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfItensRelatorioCupons implements PdfWebLogic
{

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException
    {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException
    {
        try
        {
            //@formatter:off
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            // Malformed JSON text raises JSONException, which is handled below with the parser's
            // message.
            final JSONObject relatorioJson = new JSONObject( request.getParameter( "relatorio" ) );
            // getInt fails with JSONException when a key is absent or its value cannot be read as
            // an int.
            final int nLoja = relatorioJson.getInt( "nLoja" ); 
            final int coo = relatorioJson.getInt( "coo" );
            final int necf = relatorioJson.getInt( "necf" );
            final int ccf = relatorioJson.getInt( "ccf" );
            final PdfItensRelatorioCuponsRN pdfItensRelatorioCuponsRN = new PdfItensRelatorioCuponsRN( sessionObject );
            // The order here is necf, coo, ccf, nLoja, which differs from both the read order
            // above and the order the coupon-audit PDF logic uses.
            pdfItensRelatorioCuponsRN.geraPdf( necf, coo, ccf, nLoja, document );
        }
        catch (RNException rnException) 
        {
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );   
        }
        catch (JSONException jsonException) 
        {
            throw new LogicaException( jsonException.getMessage(), TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( jsonException ), null );
        }
        //@formatter:on
    }

}
