package ch.section11.tr.presentation.crsigor;

import ch.section11.igor.IGORUtils;
import ch.section11.igor.get.FinancialInstitution;
import ch.section11.igor.post.GGReportingFI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs post/delete/get calls to the IGOR server in a JavaFX background thread,
 * off the JavaFX application thread. The returned list is the list as reported by
 * the IGOR server after the changes are applied.
 */
public class IgorService extends Service<IgorService.Result> {

    static final Logger logger = LoggerFactory.getLogger(IgorService.class);

    /**
     * Input for a single background IGOR operation.
     */
    public static final class Request {
        public IGORUtils igorUtils;
        public String host;
        public String apiKey;
        public String organisationId;
        public String proxyHost;
        public int proxyPort;
        public boolean acceptAllCertificates;
        /**
         * Reporting FIs to create.
         */
        public List<GGReportingFI> posts = Collections.emptyList();
        /**
         * Optional id of the reporting FI to delete.
         */
        public String deleteId;
        /**
         * Name of the reporting FI to delete. Used for progress and error messages.
         */
        public String deleteName;
        /**
         * Whether a success notification should be shown to the user.
         */
        public boolean notifyOnSuccess;
    }

    /**
     * Output of a single background IGOR operation.
     */
    public static final class Result {
        public List<FinancialInstitution> list;
        public final List<String> errors = new ArrayList<>();
        public boolean notifyOnSuccess;
    }

    /**
     * Read by createTask on each start, so it must be set before restart.
     */
    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    protected Task<Result> createTask() {
        return new IgorTask(request);
    }

    static final class IgorTask extends Task<Result> {

        private final Request req;

        IgorTask(Request request) {
            // The task keeps the request it was created with, so a later setRequest does not
            // affect a running call. With no request set, task creation fails.
            this.req = Objects.requireNonNull(request, "request");
        }

        @Override
        protected Result call() throws Exception {
            Result result = new Result();
            result.notifyOnSuccess = req.notifyOnSuccess;

            IGORUtils igor = req.igorUtils;
            List<GGReportingFI> posts = Objects.isNull(req.posts) ? Collections.emptyList() : req.posts;
            // One step per post, one for an optional delete, and one for the final list fetch. For
            // example, 3 posts plus a delete give 5.
            long total = posts.size() + (Objects.isNull(req.deleteId) ? 0 : 1) + 1;
            long done = 0;
            updateProgress(done, total);

            for (int i = 0; i < posts.size(); i++) {
                // Cancellation is checked only between calls. A call in progress is not
                // interrupted here.
                if (isCancelled()) {
                    return result;
                }
                GGReportingFI fi = posts.get(i);
                updateMessage("Creating reporting FI " + (i + 1) + " of " + posts.size() + ": " + fi.getName());
                String error = igor.postFI(req.host, fi, req.apiKey, req.organisationId, req.proxyHost, req.proxyPort, req.acceptAllCertificates);
                // A failed post is recorded and the loop goes on, so one error does not stop the
                // remaining posts.
                if (Objects.nonNull(error)) {
                    result.errors.add(fi.getName() + ": " + error);
                }
                updateProgress(++done, total);
            }

            // The delete runs after all posts.
            if (Objects.nonNull(req.deleteId) && !isCancelled()) {
                updateMessage("Deleting reporting FI " + req.deleteName);
                String error = igor.deleteFI(req.host, req.deleteId, req.apiKey, req.organisationId, req.proxyHost, req.proxyPort, req.acceptAllCertificates);
                if (Objects.nonNull(error)) {
                    result.errors.add(req.deleteName + ": " + error);
                }
                updateProgress(++done, total);
            }

            // The list is fetched last so it reflects the posts and delete above. It is fetched
            // even when some of them failed.
            if (isCancelled()) {
                return result;
            }
            updateMessage("Loading the reporting FI list from IGOR ...");
            result.list = igor.getFIListFromIGOR(req.host, req.apiKey, req.organisationId, req.proxyHost, req.proxyPort, req.acceptAllCertificates);
            updateProgress(total, total);
            updateMessage("Done.");
            return result;
        }
    }
}
