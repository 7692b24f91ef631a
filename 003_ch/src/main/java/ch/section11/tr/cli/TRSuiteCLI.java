/*
 * Command-line entry point that parses options with Apache Commons CLI and runs the workflows
 * listed in an XML configuration file. With no arguments or with -help it prints usage, and with
 * -version it prints VERSION. With -wf it unmarshals the named file through a cached JAXB context
 * into a CLI object, then passes each workflow, together with the optional -id value, to one
 * WorkFlowDispatcher. Any failure is printed to standard error and logged, and the process exits
 * with status 1.
 */
package ch.section11.tr.cli;

import ch.section11.tr.xml.JaxbCache;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TRSuiteCLI {

    public final static String VERSION = "18.08.1.0";
    private static final Logger logger = LoggerFactory.getLogger(TRSuiteCLI.class);


    public static void main(String[] args) {

        Options options = new Options();
        // add help option
        Option help = new Option("help", "print this message");
        Option version = new Option("version", "print the version information and exit");


        Option workflowFile = Option.builder("wf").hasArg()
                .argName("filename")
                .desc("this specifies the configuration filename")
                .build();

        Option workflowID = Option.builder("id").hasArg()
                .argName("workflowID")
                .desc("this specifies the id of the workflow to be executed")
                .build();

        options.addOption(help);
        options.addOption(version);
        options.addOption(workflowFile);
        options.addOption(workflowID);


        CommandLineParser parser = new DefaultParser();

        try {

            CommandLine line = parser.parse(options, args);
            // Help is checked first, so -help given alongside -wf or -version only prints usage.
            // Options are parsed before this check, so an unknown option fails in the catch below
            // before help is printed.
            if (Objects.isNull(args) || args.length == 0 || line.hasOption("help")) {
                HelpFormatter formatter = new HelpFormatter();
                String package_name = "java ch.section11.tr.cli.TRSuiteCLI";
                formatter.printHelp(package_name, options);
            } else {

                // -version is checked before -wf, so giving both prints the version and runs no
                // workflow.
                if (line.hasOption("version")) {
                    System.out.println("TRSuite Command Line interface version " + VERSION);
                } else {
                    String xmlWorkFileName = "";

                    if (line.hasOption(workflowFile.getOpt())) {
                        xmlWorkFileName = line.getOptionValue(workflowFile.getOpt());
                        if (Files.exists(Paths.get(xmlWorkFileName))) {
                            // wID is null when -id is absent, and that null is handed to the
                            // dispatcher unchanged for every workflow.
                            String wID = line.getOptionValue(workflowID.getOpt());
                            if (Objects.nonNull(wID)) {
                                logger.debug("Executing only workflow ID: {}", wID);
                            }
                            // execute work file from the configuration XML file
                            try {
                                JAXBContext jaxbContext;

                                //Create JAXB Context
                                jaxbContext = JaxbCache.context(CLI.class);

                                //Create Unmarshaller
                                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

                                // parser that does not resolve external entities or DTDs
                                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                                parserFactory.setNamespaceAware(true);
                                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                // setFeature throws if the parser in use does not recognise a
                                // feature name, which ends in the outer catch with exit status 1.
                                parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                                XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();

                                //Unmarshall the XML
                                CLI retVal = (CLI) jaxbUnmarshaller.unmarshal(new SAXSource(xmlReader,
                                        new InputSource(new File(xmlWorkFileName).toURI().toString())));

                                // One dispatcher instance is shared by all workflows in the file,
                                // which run in document order.
                                WorkFlowDispatcher dispatcher = new WorkFlowDispatcher();

                                List<WorkFlowType> wList = retVal.getWorkFlow();
                                for (WorkFlowType workFlowType : wList) {

                                    // An exception from any workflow stops the loop, so the
                                    // workflows after it in the file are not run.
                                    dispatcher.executeWorkFlow(workFlowType, wID);

                                }

                            } catch (Exception e) {
                                logger.error("Execution of work flow failed.", e);
                                // The exception is logged here and rethrown, so the outer handler
                                // logs it a second time before exiting.
                                throw e;
                            }


                        } else {
                            logger.error("File does not exist: {}", xmlWorkFileName);
                            System.err.println("File does not exist: " + xmlWorkFileName);
                            // A missing configuration file exits with status 1 instead of printing
                            // usage.
                            System.exit(1);
                        }


                    } else {
                        // Arguments given without -wf, -version or -help print usage and return
                        // normally.
                        HelpFormatter formatter = new HelpFormatter();
                        String package_name = "java ch.section11.tr.cli.TRSuiteCLI";
                        formatter.printHelp(package_name, options);
                    }
                }

            }

        } catch (Exception exp) {
            System.err.println("Processing failed.  Reason: " + exp.getMessage());
            logger.error("Processing failed.  Reason: ", exp);
            // Only failures reach this exit. The usage and version paths return from main without
            // calling exit.
            System.exit(1);
        }
    }


}
