/*
 * Mutable holder for one quote's text, its author and a type string. Any field a constructor
 * leaves out stays null until its setter is called, so callers that used the one-argument or
 * no-argument constructor get null from those getters.
 */
package fenvedex.tools.xmascountdown;

public class Quote {

    private String type;
    private String quote;
    private String author;


    public Quote(String type, String quote, String author){
        this.type = type;
        this.quote = quote;
        this.author = author;
    }

    public Quote(String type){
        this.type = type;
    }

    public Quote(){
    }

    //getters

    public String getAuthor(){return this.author;}
    public String getQuote(){return this.quote;}
    public String getType(){return this.type;}

    //setters

    public void setAuthor(String author){this.author = author;}
    public void setQuote(String quote){this.quote = quote;}
    public void setType(String type){this.type = type;}

}
