package plum.nlp;

//Empty top level class for the package.

public class plumnlp {

	}
