/*
 * Holds the sales summary for one item over the turnover period, with both dates serialized
 * through LocalDateSerializer. geraV2 fills one for every item and sets quantity, total value and
 * giro to zero when the item had no sales in the period.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import br.com.cytarex.utils.LocalDateSerializer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDate;

public class Venda
{
    private LocalDate dataFinal;
    private LocalDate dataInicial;
    /**
     * Total quantity sold in the period; the daily rate used in the suggestion is this value
     * divided by the inclusive day count.
     */
    private double qtd;
    private double valorTotal;
    /**
     * geraV2 sets this to the total value divided by the quantity, e.g. 300 over 60 units gives 5.
     */
    private double giro;

    @JsonSerialize(using = LocalDateSerializer.class)
    public LocalDate getDataFinal()
    {
        return dataFinal;
    }
    public void setDataFinal(LocalDate dataFinal)
    {
        this.dataFinal = dataFinal;
    }
    @JsonSerialize(using = LocalDateSerializer.class)
    public LocalDate getDataInicial()
    {
        return dataInicial;
    }
    public void setDataInicial(LocalDate dataInicial)
    {
        this.dataInicial = dataInicial;
    }
    public double getQtd()
    {
        return qtd;
    }
    public void setQtd(double qtd)
    {
        this.qtd = qtd;
    }
    public double getValorTotal()
    {
        return valorTotal;
    }
    public void setValorTotal(double valorTotal)
    {
        this.valorTotal = valorTotal;
    }
    public double getGiro()
    {
	return giro;
    }
    public void setGiro(double giro)
    {
	this.giro = giro;
    }
}
