/*
 * Keeps one static list of Quote objects, built in two steps: initializeData sets up an empty
 * Vector, then setQuotes appends the fixed quotes in order. Calls have to come in that order,
 * because add writes into the field and fails while it is still null. getQuotes hands back that
 * same Vector, so anything a caller changes in it is seen by every later caller. Running setQuotes
 * twice without a new initializeData doubles the list.
 */
package fenvedex.tools.xmascountdown;

import java.util.Vector;

/**
 * The quotes of the day. QuoteActivity shows the one at index dayOfMonth - 1, so there are at
 * least 31.
 */
public class InitializeData {

    /**
     * Null until initializeData runs, and shared by every caller in the process, since it is
     * static.
     */
    private static Vector<Quote> quotes;

    // Starts an empty list, so calling the three methods again does not grow it.
    public static void initializeData() {
        // The old Vector is replaced, not cleared, so a caller that kept a reference from
        // getQuotes keeps the old contents.
        quotes = new Vector<Quote>();
    }

    /**
     * Order is significant: entry k is the quote for day k + 1 of the month. There are exactly 31
     * add calls, so day 1 reads index 0 and day 31 reads index 30.
     */
    public static void setQuotes() {
        add("Christmas waves a magic wand over this world, and behold, everything is softer and more beautiful.", "Norman Vincent Peale");
        add("Christmas is not a time nor a season, but a state of mind. To cherish peace and goodwill, to be plenteous in mercy, is to have the real spirit of Christmas.", "Calvin Coolidge");
        add("Maybe Christmas, the Grinch thought, doesn't come from a store.", "Dr. Seuss");
        add("I will honour Christmas in my heart, and try to keep it all the year.", "Charles Dickens");
        add("Christmas is doing a little something extra for someone.", "Charles M. Schulz");
        add("Peace on earth will come to stay, when we live Christmas every day.", "Helen Steiner Rice");
        add("Christmas is the season for kindling the fire of hospitality in the hall, the genial flame of charity in the heart.", "Washington Irving");
        add("He who has not Christmas in his heart will never find it under a tree.", "Roy L. Smith");
        add("Blessed is the season which engages the whole world in a conspiracy of love.", "Hamilton Wright Mabie");
        add("Christmas, children, is not a date. It is a state of mind.", "Mary Ellen Chase");
        add("It is Christmas in the heart that puts Christmas in the air.", "W. T. Ellis");
        add("Gifts of time and love are surely the basic ingredients of a truly merry Christmas.", "Peg Bracken");
        add("Christmas is a season not only of rejoicing but of reflection.", "Winston Churchill");
        add("Santa Claus has the right idea. Visit people only once a year.", "Victor Borge");
        add("One of the most glorious messes in the world is the mess created in the living room on Christmas day. Don't clean it up too quickly.", "Andy Rooney");
        add("Christmas is the day that holds all time together.", "Alexander Smith");
        add("I heard the bells on Christmas Day, their old, familiar carols play.", "Henry Wadsworth Longfellow");
        add("Christmas is most truly Christmas when we celebrate it by giving the light of love to those who need it most.", "Ruth Carter Stapleton");
        add("What is Christmas? It is tenderness for the past, courage for the present, hope for the future.", "Agnes M. Pahro");
        add("My idea of Christmas, whether old-fashioned or modern, is very simple: loving others.", "Bob Hope");
        add("Christmas is a piece of one's home that one carries in one's heart.", "Freya Stark");
        add("Christmas isn't a season. It's a feeling.", "Edna Ferber");
        add("There's nothing sadder in this world than to awake Christmas morning and not be a child.", "Erma Bombeck");
        add("Christmas is forever, not for just one day, for loving, sharing, giving, are not to put away like bells and lights and tinsel, in some box upon a shelf.", "Norman Wesley Brooks");
        add("A good conscience is a continual Christmas.", "Benjamin Franklin");
        add("At Christmas play and make good cheer, for Christmas comes but once a year.", "Thomas Tusser");
        add("Love came down at Christmas, love all lovely, love divine.", "Christina Rossetti");
        add("The best way to spread Christmas cheer is singing loud for all to hear.", "Buddy the Elf");
        add("Christmas gift suggestions: To your enemy, forgiveness. To an opponent, tolerance. To a friend, your heart. To a customer, service. To all, charity. To every child, a good example. To yourself, respect.", "Oren Arnold");
        add("Christmas is the spirit of giving without a thought of getting.", "Thomas S. Monson");
        // The 31st entry, at index 30, is the one shown on day 31. Removing any earlier entry
        // would leave that day without a quote.
        add("God bless us, every one!", "Tiny Tim, A Christmas Carol");
    }

    /**
     * Returns the live field and not a copy. Before initializeData has run, this returns null.
     */
    public static Vector<Quote> getQuotes() {
        return quotes;
    }

    private static void add(String quote, String author) {
        // Every quote gets the same first argument, "christmas". Only the text and the author
        // differ from one entry to the next.
        quotes.add(new Quote("christmas", quote, author));
    }
}
