/*
 * Replaces Spring Boot's HTML error page with a redirect to a static error.html. The error name,
 * message and status are passed along as URL-encoded query parameters. Error properties are
 * created with defaults rather than bound from configuration.
 */
package scanserver.auth.authsrv;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.web.ErrorProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.BasicErrorController;
import org.springframework.boot.web.error.ErrorAttributeOptions;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class CustomErrorController extends BasicErrorController {

    private Logger logger = LoggerFactory.getLogger(CustomErrorController.class);

    public CustomErrorController(ErrorAttributes errorAttributes){
        super(errorAttributes, new ErrorProperties());
    }


    public ModelAndView errorHtml(HttpServletRequest request, HttpServletResponse response) {
        // Exception, stack trace, message and binding errors are requested so the debug log below
        // shows them, though only three values are passed to the page.
        Map<String, Object> errorAttributes = this.getErrorAttributes(request, ErrorAttributeOptions.of(ErrorAttributeOptions.Include.EXCEPTION, ErrorAttributeOptions.Include.STACK_TRACE, ErrorAttributeOptions.Include.MESSAGE, ErrorAttributeOptions.Include.BINDING_ERRORS));
        logger.debug("Error page attributes");
        logger.debug(errorAttributes.toString());
        try {
            // String.valueOf turns a missing attribute into the text null; for example, a
            // not-found error ends the URL with &status=404.
            response.sendRedirect(request.getContextPath()+"/error.html?error="+URLEncoder.encode(String.valueOf(errorAttributes.get("error")), "UTF-8")+"&message="+URLEncoder.encode(String.valueOf(errorAttributes.get("message")), "UTF-8")+"&status="+URLEncoder.encode(String.valueOf(errorAttributes.get("status")), "UTF-8"));
            // No view is rendered because the redirect has already committed the response.
            return null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
