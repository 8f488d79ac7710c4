/*
 * Holds the purchase suggestion for one item: the coverage in days and the package count, which
 * geraV2 rounds up before storing it.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

class SugestaoCompra
{
    private int reposicaoPara;
    private double sugestao;

    public SugestaoCompra()
    {
    }

    /**
     * Takes the suggestion as an int and widens it to the double field.
     */
    public SugestaoCompra(int reposicaoPara, int sugestao)
    {
	this.reposicaoPara = reposicaoPara;
	this.sugestao = sugestao;
    }

    public int getReposicaoPara()
    {
        return reposicaoPara;
    }

    public double getSugestao()
    {
        return sugestao;
    }

    public void setReposicaoPara(int reposicaoPara)
    {
        this.reposicaoPara = reposicaoPara;
    }

    public void setSugestao(double sugestao)
    {
        this.sugestao = sugestao;
    }
}
